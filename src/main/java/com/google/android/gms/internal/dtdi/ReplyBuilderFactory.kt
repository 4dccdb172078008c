/*
 * Wraps a TimeWindowBuilder in a new ReplyBuilder on each call.
 */
package com.google.android.gms.internal.dtdi

object ReplyBuilderFactory {
    @JvmStatic
    fun create(builder: TimeWindowBuilder): ReplyBuilder {
        return ReplyBuilder(builder)
    }
}
