package com.google.android.gms.internal.dtdi

import com.google.android.gms.common.api.internal.IStatusCallback
import com.google.android.gms.common.api.internal.ListenerHolder
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.dtdi.core.AnalyticsInfo
import com.google.android.gms.dtdi.core.DeviceFilter
import com.google.android.gms.tasks.TaskCompletionSource

/**
 * Starts discovery. The returned task covers only the start request's status.
 */
class StartDiscoveryCall(
    @JvmField val deviceFilters: List<DeviceFilter>?,
    @JvmField val mode: Int,
    @JvmField val analyticsInfo: AnalyticsInfo?,
    @JvmField val listenerHolder: ListenerHolder<*>
) : RemoteCall<DevicePickerClient, TaskCompletionSource<Void?>> {
    override fun accept(client: DevicePickerClient, source: TaskCompletionSource<Void?>) {
        // Later events reach the listener in listenerHolder, independently of the task.
        val listener: IDiscoveryListener = DiscoveryListener(listenerHolder)
        val statusCallback: IStatusCallback = StartDiscoveryStatusCallback(source)
        val service = client.service
        val builder = StartDiscoveryParamsBuilder()
        // A null filter list stays null. It is not turned into an empty array.
        val filters: Array<DeviceFilter>? = deviceFilters?.toTypedArray()
        builder.setDeviceFilters(filters)
        builder.setListener(listener)
        builder.setMode(mode)
        builder.setAnalyticsInfo(analyticsInfo)
        // The status callback completes the task: a non-success status fails it with ApiException.
        builder.setStatusCallback(statusCallback)
        service.startDiscovery(builder.build())
    }
}
