/*
 * Sends one request to wake remote devices, and the reply completes an IntentSender task. accept
 * wraps the task source in a TaskResultCallback. It fills a ConfigBuilder with that callback,
 * analytics info, the device filters, the wake-up request and the mode flags, then sends the built
 * config through the client's service.
 */
package com.google.android.gms.internal.dtdi

import android.content.IntentSender
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.dtdi.analytics.CorrelationData
import com.google.android.gms.dtdi.core.DeviceFilter
import com.google.android.gms.dtdi.core.WakeUpRequest
import com.google.android.gms.tasks.TaskCompletionSource

class DeviceFilterWakeUpCall(
    @JvmField val deviceFilters: List<DeviceFilter>,
    @JvmField val filterFlag: Boolean,
    @JvmField val wakeupRequest: WakeUpRequest,
    @JvmField val correlationData: CorrelationData?,
    @JvmField val mode: Int
) : RemoteCall<DevicePickerClient, TaskCompletionSource<IntentSender?>> {
    override fun accept(client: DevicePickerClient, source: TaskCompletionSource<IntentSender?>) {
        val callback: PickerCallback = TaskResultCallback(source)
        val service = client.service
        val builder = ConfigBuilder()
        builder.setChannel(callback)
        // A null correlationData leaves the analytics info null.
        builder.setAnalyticsInfo(correlationData?.getAnalyticsInfo())
        // The filter list is copied into an array and passed to zzgg together with filterFlag and
        // a fixed 0.
        builder.setChannelInfo(zzgg(deviceFilters.toTypedArray(), filterFlag, 0))
        builder.setWakeUpRequest(wakeupRequest)
        builder.setFlags(mode)
        service.wakeUpDevices(builder.build())
    }
}
