package com.google.android.gms.internal.dtdi

import com.google.android.gms.common.api.internal.ListenerHolder
import com.google.android.gms.dtdi.core.DeviceAvailabilityListener

/**
 * Forwards device availability changes to the DeviceAvailabilityListener held by a ListenerHolder.
 */
class zzeq internal constructor(listenerHolder: ListenerHolder<DeviceAvailabilityListener>?) : zzfb() {
    private val zza: ListenerHolder<DeviceAvailabilityListener>? = listenerHolder

    override fun zzb(isAvailable: Boolean) {
        zzet.zza_2
        // A new notifier is built on each call, so every delivery carries the value from that
        // call.
        zza!!.notifyListener(zzep(isAvailable))
    }
}
