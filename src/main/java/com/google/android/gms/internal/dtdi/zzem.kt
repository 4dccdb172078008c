/*
 * Carries one received payload (channel name, token binder and bytes) to an
 * OnPayloadReceivedCallback when a ListenerHolder runs notifyListener; the listener is cast to
 * that type, and a failed notification is ignored.
 */
package com.google.android.gms.internal.dtdi

import android.os.IBinder
import com.google.android.gms.common.api.internal.ListenerHolder
import com.google.android.gms.dtdi.core.OnPayloadReceivedCallback

/**
 * Notifier for passing a received payload to an OnPayloadReceivedCallback.
 */
class zzem(channelName: String, token: IBinder, bytes: ByteArray) : ListenerHolder.Notifier<Any> {
    private val zza: String = channelName
    private val zzb: IBinder = token
    private val zzc: ByteArray = bytes

    override fun notifyListener(callback: Any) {
        val callback = callback as OnPayloadReceivedCallback
        callback.onPayloadReceived(zza, zzb, zzc)
    }

    override fun onNotifyListenerFailed() {
    }
}
