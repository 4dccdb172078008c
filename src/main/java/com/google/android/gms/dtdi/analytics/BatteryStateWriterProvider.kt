/*
 * Creates a BatteryStateLogWriter from the logger's context, or returns null when the
 * BatteryManager system service is unavailable.
 */
package com.google.android.gms.dtdi.analytics

import android.os.BatteryManager

internal class BatteryStateWriterProvider(private val logger: AnalyticsLogger<*>) : () -> LogWriter? {
    override fun invoke(): LogWriter? {
        return logger.context.getSystemService(BatteryManager::class.java)?.let { batteryManager ->
            BatteryStateLogWriter(
                batteryManager,
            )
        }
    }
}
