/*
 * Asks the service whether the API is available. It passes an AvailabilityCallback's binder so
 * that the reply completes the ApiAvailability task.
 */
package com.google.android.gms.internal.dtdi

import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.dtdi.core.ApiAvailability
import com.google.android.gms.tasks.TaskCompletionSource

class RegisterCallbackCall : RemoteCall<DevicePickerClient, TaskCompletionSource<ApiAvailability>> {
    override fun accept(client: DevicePickerClient, source: TaskCompletionSource<ApiAvailability>) {
        val callback: ApiAvailabilityCallback = AvailabilityCallback(source)
        client.service.getAvailability(ApiAvailabilityRequest(callback.asBinder()))
    }
}
