/*
 * Delivers one device availability flag to a DeviceAvailabilityListener: a ListenerHolder passes
 * its listener to notifyListener, which casts it and reports the stored value; a failed delivery
 * is ignored.
 */
package com.google.android.gms.internal.dtdi

import com.google.android.gms.common.api.internal.ListenerHolder
import com.google.android.gms.dtdi.core.DeviceAvailabilityListener

/**
 * Notifier implementation used for broadcasting device availability to DeviceAvailabilityListeners.
 */
class zzep(available: Boolean) : ListenerHolder.Notifier<Any> {
    private val zza: Boolean = available

    override fun notifyListener(callback: Any) {
        val callback = callback as DeviceAvailabilityListener
        callback.onDeviceAvailabilityChanged(zza)
    }

    override fun onNotifyListenerFailed() {
    }
}
