/*
 * Routes every SDK log call through one shared level check and a swappable sink. Each call
 * compares its own level with level, then passes the message to whatever sink sinkRef holds at
 * that moment. The default WARN drops debug and info.
 */
package com.lannolor.azteca.analytics.core.logging

import java.util.concurrent.atomic.AtomicReference

object AnalyticsLogger {
    private val sinkRef = AtomicReference<LogSink>(AndroidLogSink())
    @Volatile var level: LogLevel = LogLevel.WARN

    fun setSink(sink: LogSink) { sinkRef.set(sink) }

    /**
     * Relies on enum order DEBUG < INFO < WARN < ERROR < NONE, so NONE silences every call.
     */
    private fun shouldLog(target: LogLevel) = when (level) {
        LogLevel.DEBUG -> target >= LogLevel.DEBUG
        LogLevel.INFO  -> target >= LogLevel.INFO
        LogLevel.WARN  -> target >= LogLevel.WARN
        LogLevel.ERROR -> target >= LogLevel.ERROR
        LogLevel.NONE  -> false
    }

    fun d(tag: String, msg: String) { if (shouldLog(LogLevel.DEBUG)) sinkRef.get().log(LogLevel.DEBUG, tag, msg) }
    fun i(tag: String, msg: String) { if (shouldLog(LogLevel.INFO )) sinkRef.get().log(LogLevel.INFO , tag, msg) }
    fun w(tag: String, msg: String) { if (shouldLog(LogLevel.WARN )) sinkRef.get().log(LogLevel.WARN , tag, msg) }
    fun e(tag: String, msg: String, tr: Throwable? = null) { if (shouldLog(LogLevel.ERROR)) sinkRef.get().log(LogLevel.ERROR, tag, msg, tr) }
}
