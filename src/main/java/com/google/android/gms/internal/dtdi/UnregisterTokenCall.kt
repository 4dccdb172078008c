/*
 * Sends the caller's token, wrapped in a TokenWrapper, to the service's unregisterToken call. A
 * StatusTaskCallback completes the Void task from the status that the service reports.
 */
package com.google.android.gms.internal.dtdi

import android.os.IBinder
import com.google.android.gms.common.api.internal.IStatusCallback
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.dtdi.core.TokenWrapper
import com.google.android.gms.tasks.TaskCompletionSource

class UnregisterTokenCall(
    @JvmField val token: IBinder
) : RemoteCall<DevicePickerClient, TaskCompletionSource<Void?>> {
    override fun accept(client: DevicePickerClient, source: TaskCompletionSource<Void?>) {
        val statusCallback: IStatusCallback = StatusTaskCallback(source)
        val service = client.service
        val builder = ConnectCallbackBuilder()
        // The wrapped token goes into the request through setResult, and the callback goes in
        // through setCallback.
        builder.setResult(TokenWrapper(token))
        builder.setCallback(statusCallback)
        service.unregisterToken(builder.build())
    }
}
