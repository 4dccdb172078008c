package com.google.android.gms.internal.dtdi

/**
 * Static entry point that wraps a message builder in the typed ReplyBuilder.
 */
object ReplyBuilderFactory {
    @JvmStatic
    fun create(builder: ReplyMessageBuilder): ReplyBuilder {
        return ReplyBuilder(builder)
    }
}
