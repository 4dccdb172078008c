package com.google.android.gms.internal.dtdi

class ReplyBuilder internal constructor(private val builder: ReplyMessageBuilder) {
    /**
     * Setters forward values unchanged; nothing is checked here.
     */
    fun setEndTime(value: Long) {
        builder.setEndTime(value)
    }

    fun setName(value: String) {
        builder.setName(value)
    }

    fun setStartTime(value: Long) {
        builder.setStartTime(value)
    }

    fun build(): Reply {
        // The cast throws ClassCastException if the wrapped builder produces anything but a Reply.
        return builder.build() as Reply
    }
}
