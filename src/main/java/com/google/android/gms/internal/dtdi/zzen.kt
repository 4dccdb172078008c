package com.google.android.gms.internal.dtdi

import android.os.IBinder
import com.google.android.gms.common.api.internal.ListenerHolder
import com.google.android.gms.dtdi.core.OnPayloadReceivedCallback

/**
 * Forwards received payload events to a ListenerHolder.
 */
class zzen internal constructor(listenerHolder: ListenerHolder<OnPayloadReceivedCallback>?, client: zzet) : zzfk() {
    private val zza: ListenerHolder<OnPayloadReceivedCallback>? = listenerHolder
    private val zzb: zzet = client

    override fun zzc(channelName: String, token: IBinder, bytes: ByteArray) {
        zzet.zza_2
        zza!!.notifyListener(zzem(channelName, token, bytes))
    }

    override fun zzb(channelName: String) {
        zzet.zza_2
        // The close notice is delivered on the listener's thread; releasing the registration clears
        // the holder, so the release is queued behind the notice there and the callback still gets
        // it.
        zza!!.notifyListener(zzel(channelName))

        // Once the connection is closed, the payload receiver registration is released.
        val key: ListenerHolder.ListenerKey<OnPayloadReceivedCallback>? = zza.listenerKey
        if (key != null) {
            zza.notifyListener(object : ListenerHolder.Notifier<OnPayloadReceivedCallback> {
                override fun notifyListener(listener: OnPayloadReceivedCallback) {
                    // 28303 is the method key that registerPayloadReceiver uses, so this release is
                    // tagged the same way as the registration.
                    zzb.doUnregisterEventListener(key, 28303)
                }

                override fun onNotifyListenerFailed() {}
            })
        }
    }
}
