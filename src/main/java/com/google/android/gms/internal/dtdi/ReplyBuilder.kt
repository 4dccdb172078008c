package com.google.android.gms.internal.dtdi

class ReplyBuilder internal constructor(private val builder: TimeWindowBuilder) {
    /**
     * Setters forward values unchanged; nothing is checked here.
     */
    fun setEndTime(value: Long) {
        builder.setEndTimeMillis(value)
    }

    fun setName(value: String) {
        builder.setLabel(value)
    }

    fun setStartTime(value: Long) {
        builder.setStartTimeMillis(value)
    }

    fun build(): TimeWindow {
        // The cast throws ClassCastException if the wrapped builder produces anything but a TimeWindow.
        return builder.build() as TimeWindow
    }
}
