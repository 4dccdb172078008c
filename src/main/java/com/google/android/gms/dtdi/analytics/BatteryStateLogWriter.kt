package com.google.android.gms.dtdi.analytics

import android.os.BatteryManager
import com.google.android.gms.internal.dtdi.zzax
import com.google.android.gms.internal.dtdi.zzw

/** A [LogWriter] which writes the battery level and charging state to the log. */
internal class BatteryStateLogWriter(val batteryManager: BatteryManager) : LogWriter {
    override fun write(builder: zzax, subject: Any?) {
        // The subject carries no data, it only has to be Unit.
        subject as Unit
        val batteryInfoBuilder = zzw.zza()
        // Battery level as a percentage; where the property is unsupported, getIntProperty returns
        // a fallback such as Integer.MIN_VALUE.
        batteryInfoBuilder.zza(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY))
        batteryInfoBuilder.zzb(
            when (batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS)) {
                BatteryManager.BATTERY_STATUS_CHARGING,
                BatteryManager.BATTERY_STATUS_FULL,
                BatteryManager.BATTERY_STATUS_NOT_CHARGING,
                    -> true
                else -> false
            },
        )
        builder.zza(batteryInfoBuilder.zzo() as zzw)
    }
}
