/*
 * Each call builds a new PackageVersionLogWriter from the logger's context.
 */
package com.google.android.gms.dtdi.analytics

internal class PackageVersionLogWriterProvider(private val logger: AnalyticsLogger<*>) : () -> LogWriter {
    override fun invoke(): LogWriter {
        return logger.context.let(::PackageVersionLogWriter)
    }
}
