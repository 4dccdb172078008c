/*
 * Sends an optional text message over a channel. The channel is identified by its name, its full
 * ChannelInfo and the caller's wrapped token. The service reports the result to a
 * TaskStatusCallback, which completes the Void task. No reply data comes back, only a status.
 */
package com.google.android.gms.internal.dtdi

import android.os.IBinder
import com.google.android.gms.common.api.internal.IStatusCallback
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.dtdi.core.ChannelInfo
import com.google.android.gms.dtdi.core.TokenWrapper
import com.google.android.gms.tasks.TaskCompletionSource

class SendMessageCall(
    @JvmField val channelInfo: ChannelInfo,
    @JvmField val token: IBinder,
    @JvmField val message: String?
) : RemoteCall<DevicePickerClient, TaskCompletionSource<Void?>> {
    override fun accept(client: DevicePickerClient, source: TaskCompletionSource<Void?>) {
        val statusCallback: IStatusCallback = TaskStatusCallback(source)
        val service = client.service
        val builder = SendMessageParamsBuilder()
        builder.setChannelName(channelInfo.channelName)
        builder.setChannelInfo(channelInfo)
        builder.setToken(TokenWrapper(token))
        builder.setStatusCallback(statusCallback)
        // A null message is passed through to the builder unchanged.
        builder.setMessage(message)
        service.sendMessage(builder.build())
    }
}
