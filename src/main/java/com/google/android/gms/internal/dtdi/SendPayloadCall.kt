/*
 * Sends a raw byte payload over a channel. The channel is identified the same way as in
 * OpenChannelCall: the channel name as tag, the full ChannelInfo and the wrapped owner token. The
 * Void task completes from the status that the service reports.
 */
package com.google.android.gms.internal.dtdi

import android.os.IBinder
import com.google.android.gms.common.api.internal.IStatusCallback
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.dtdi.core.ChannelInfo
import com.google.android.gms.dtdi.core.TokenWrapper
import com.google.android.gms.tasks.TaskCompletionSource

class SendPayloadCall(
    @JvmField val channelInfo: ChannelInfo,
    @JvmField val token: IBinder,
    @JvmField val bytes: ByteArray
) : RemoteCall<DevicePickerClient, TaskCompletionSource<Void?>> {
    override fun accept(client: DevicePickerClient, source: TaskCompletionSource<Void?>) {
        val statusCallback: IStatusCallback = TaskStatusCallback(source)
        val service = client.service
        val builder = PayloadRequestBuilder()
        builder.setTag(channelInfo.channelName)
        builder.setChannelInfo(channelInfo)
        builder.setOwner(TokenWrapper(token))
        builder.setPayload(bytes)
        // The task's result depends only on the status the service reports, not on any reply data.
        builder.setStatusCallback(statusCallback)
        service.sendPayload(builder.build())
    }
}
