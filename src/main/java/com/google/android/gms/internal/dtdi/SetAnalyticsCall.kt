/*
 * Sends the mode flags and optional analytics info to the service, and its status reply completes
 * a Boolean task.
 */
package com.google.android.gms.internal.dtdi

import com.google.android.gms.common.api.internal.IStatusCallback
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.dtdi.core.AnalyticsInfo
import com.google.android.gms.tasks.TaskCompletionSource

class SetAnalyticsCall(
    @JvmField val mode: Int,
    @JvmField val analyticsInfo: AnalyticsInfo?
) : RemoteCall<DevicePickerClient, TaskCompletionSource<Boolean>> {
    override fun accept(client: DevicePickerClient, source: TaskCompletionSource<Boolean>) {
        // zzes supplies the status callback for this Boolean task. TaskStatusCallback and
        // StatusTaskCallback only accept a Void task, so neither can complete this source.
        val statusCallback: IStatusCallback = zzes(source)
        val service = client.service
        val builder = StatusRequestBuilder()
        builder.setFlags(mode)
        builder.setAnalyticsInfo(analyticsInfo)
        builder.setStatusCallback(statusCallback)
        service.setAnalytics(builder.build())
    }
}
