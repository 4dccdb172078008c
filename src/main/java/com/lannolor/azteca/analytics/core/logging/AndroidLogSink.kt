/*
 * Forwards each record to android.util.Log at the matching priority, passing the throwable only
 * when one is present.
 */
package com.lannolor.azteca.analytics.core.logging

import android.util.Log

class AndroidLogSink : LogSink {
    override fun log(level: LogLevel, tag: String, msg: String, tr: Throwable?) {
        when (level) {
            LogLevel.DEBUG -> if (tr != null) Log.d(tag, msg, tr) else Log.d(tag, msg)
            LogLevel.INFO  -> if (tr != null) Log.i(tag, msg, tr) else Log.i(tag, msg)
            LogLevel.WARN  -> if (tr != null) Log.w(tag, msg, tr) else Log.w(tag, msg)
            LogLevel.ERROR -> if (tr != null) Log.e(tag, msg, tr) else Log.e(tag, msg)
            // NONE is a threshold rather than a message priority, so records carrying it are
            // discarded.
            LogLevel.NONE  -> Unit
        }
    }
}
