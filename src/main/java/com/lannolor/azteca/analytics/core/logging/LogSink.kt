package com.lannolor.azteca.analytics.core.logging

/** Interfaz para conectar tu logger; simple y testeable. */
interface LogSink {
    /**
     * tr defaults to null, so callers without an exception can omit it.
     */
    fun log(level: LogLevel, tag: String, msg: String, tr: Throwable? = null)
}
