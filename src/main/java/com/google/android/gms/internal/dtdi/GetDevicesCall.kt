/*
 * Asks the service for the package configuration matching request, and the reply completes the
 * task through a DeviceCallback.
 */
package com.google.android.gms.internal.dtdi

import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.dtdi.core.zzm
import com.google.android.gms.dtdi.core.PackageConfiguration
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.ArrayList

class GetDevicesCall(
    @JvmField val request: zzm
) : RemoteCall<DevicePickerClient, TaskCompletionSource<PackageConfiguration?>> {
    override fun accept(client: DevicePickerClient, source: TaskCompletionSource<PackageConfiguration?>) {
        val callback: DeviceCallback2 = DeviceCallback(source)
        val service = client.service
        // The items from request.zza() are copied into a new ArrayList. The callback is sent as
        // its binder, so the service's reply arrives at DeviceCallback.onResult.
        val list = ArrayList(request.zza())
        val binder = callback.asBinder()
        service.getDevices(zzfo(list, binder))
    }
}
