package com.google.android.gms.internal.dtdi

import com.google.android.gms.common.api.internal.ListenerHolder
import com.google.android.gms.dtdi.core.OnPayloadReceivedCallback

/**
 * Notifier implementation used for notifying an OnPayloadReceivedCallback that a connection is closed.
 */
class zzel(channelName: String) : ListenerHolder.Notifier<Any> {
    private val zza: String = channelName

    override fun notifyListener(callback: Any) {
        // The cast throws unless the held listener is an OnPayloadReceivedCallback.
        val callback = callback as OnPayloadReceivedCallback
        // Only the channel name is passed on.
        callback.onConnectionClosed(zza)
    }

    /**
     * A failed delivery is dropped, with no retry.
     */
    override fun onNotifyListenerFailed() {
    }
}
