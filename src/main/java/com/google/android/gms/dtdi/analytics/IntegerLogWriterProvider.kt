/*
 * A singleton factory that returns a new IntegerLogWriter on each call.
 */
package com.google.android.gms.dtdi.analytics

internal object IntegerLogWriterProvider : () -> LogWriter {
    override fun invoke(): LogWriter {
        return IntegerLogWriter()
    }
}
