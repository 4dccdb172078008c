/*
 * Starts device discovery on the service. The filters, mode flags and analytics info go into one
 * request together with two callbacks. One is a listener built by zzeq from listenerHolder, which
 * receives availability updates. The other is a TaskStatusCallback, which completes the Void task
 * once the service reports whether the start succeeded.
 */
package com.google.android.gms.internal.dtdi

import com.google.android.gms.common.api.internal.IStatusCallback
import com.google.android.gms.common.api.internal.ListenerHolder
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.dtdi.core.AnalyticsInfo
import com.google.android.gms.dtdi.core.DeviceAvailabilityListener
import com.google.android.gms.dtdi.core.DeviceFilter
import com.google.android.gms.tasks.TaskCompletionSource

class StartDiscoveryCall(
    @JvmField val deviceFilters: List<DeviceFilter>?,
    @JvmField val mode: Int,
    @JvmField val analyticsInfo: AnalyticsInfo?,
    @JvmField val listenerHolder: ListenerHolder<DeviceAvailabilityListener>
) : RemoteCall<DevicePickerClient, TaskCompletionSource<Void?>> {
    override fun accept(client: DevicePickerClient, source: TaskCompletionSource<Void?>) {
        // The fully qualified name is needed because this package's DeviceAvailabilityListener
        // differs from the imported core type of the same name.
        val listener: com.google.android.gms.internal.dtdi.DeviceAvailabilityListener = zzeq(listenerHolder)
        val statusCallback: IStatusCallback = TaskStatusCallback(source)
        val service = client.service
        val builder = DeviceFilterRequestBuilder()
        // A null filter list stays null instead of becoming an empty array.
        val filters: Array<DeviceFilter>? = deviceFilters?.toTypedArray()
        builder.setFilters(filters)
        builder.setListener(listener)
        builder.setFlags(mode)
        builder.setAnalyticsInfo(analyticsInfo)
        builder.setStatusCallback(statusCallback)
        service.startDiscovery(builder.build())
    }
}
