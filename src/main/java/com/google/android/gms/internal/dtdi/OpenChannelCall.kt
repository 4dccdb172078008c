/*
 * Opens a channel on the service for one ChannelInfo and wires up two callbacks. Payloads that
 * arrive on the channel are passed through zzen to the listener in listenerHolder. The result of
 * the open request completes a Void task through a TaskStatusCallback. Both callbacks and the
 * wrapped owner token are packed into one ChannelRequestBuilder request.
 */
package com.google.android.gms.internal.dtdi

import android.os.IBinder
import com.google.android.gms.common.api.internal.IStatusCallback
import com.google.android.gms.common.api.internal.ListenerHolder
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.dtdi.core.ChannelInfo
import com.google.android.gms.dtdi.core.OnPayloadReceivedCallback
import com.google.android.gms.dtdi.core.TokenWrapper
import com.google.android.gms.tasks.TaskCompletionSource

class OpenChannelCall(
    @JvmField val channelInfo: ChannelInfo,
    @JvmField val token: IBinder,
    @JvmField val listenerHolder: ListenerHolder<OnPayloadReceivedCallback>,
    @JvmField val apiClient: zzet
) : RemoteCall<DevicePickerClient, TaskCompletionSource<Void?>> {
    override fun accept(client: DevicePickerClient, source: TaskCompletionSource<Void?>) {
        val onPayloadReceivedCallback: PayloadCallback = zzen(listenerHolder, apiClient)
        val statusCallback: IStatusCallback = TaskStatusCallback(source)
        val service = client.service
        val builder = ChannelRequestBuilder()
        // The channel name is sent twice: as the tag, and again inside the full ChannelInfo.
        builder.setTag(channelInfo.channelName)
        builder.setChannelInfo(channelInfo)
        // The raw binder token is wrapped in a TokenWrapper before it goes into the request.
        // SendMessageCall, SendPayloadCall and UnregisterTokenCall wrap their tokens the same way.
        builder.setOwner(TokenWrapper(token))
        builder.setPayloadCallback(onPayloadReceivedCallback)
        builder.setStatusCallback(statusCallback)
        service.openChannel(builder.build())
    }
}
