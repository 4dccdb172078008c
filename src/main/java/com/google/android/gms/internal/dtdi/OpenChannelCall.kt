package com.google.android.gms.internal.dtdi

import android.os.IBinder
import com.google.android.gms.common.api.internal.IStatusCallback
import com.google.android.gms.common.api.internal.ListenerHolder
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.dtdi.core.ChannelInfo
import com.google.android.gms.dtdi.core.TokenWrapper
import com.google.android.gms.tasks.TaskCompletionSource

/**
 * Opens a channel. The task tracks only the open status.
 */
class OpenChannelCall(
    @JvmField val channelInfo: ChannelInfo,
    @JvmField val token: IBinder,
    @JvmField val listenerHolder: ListenerHolder<*>,
    @JvmField val apiClient: DtdiApiClient
) : RemoteCall<DevicePickerClient, TaskCompletionSource<Void?>> {
    override fun accept(client: DevicePickerClient, source: TaskCompletionSource<Void?>) {
        // Incoming payloads go to the held listener through this callback, which also gets
        // apiClient.
        val onPayloadReceivedCallback: IPayloadReceivedCallback = PayloadReceivedListener(listenerHolder, apiClient)
        val statusCallback: IStatusCallback = OpenChannelStatusCallback(source)
        val service = client.service
        val builder = OpenChannelParamsBuilder()
        // The channel name is sent both on its own and inside channelInfo.
        builder.setChannelName(channelInfo.channelName)
        builder.setChannelInfo(channelInfo)
        // The service takes the binder wrapped in TokenWrapper.
        builder.setToken(TokenWrapper(token))
        builder.setPayloadCallback(onPayloadReceivedCallback)
        builder.setStatusCallback(statusCallback)
        service.openChannel(builder.build())
    }
}
