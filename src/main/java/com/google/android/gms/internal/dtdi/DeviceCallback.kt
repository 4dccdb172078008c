/*
 * Completes a pending PackageConfiguration task from the service's reply. TaskUtil receives the
 * status and the possibly null configuration and chooses between a result and an ApiException.
 */
package com.google.android.gms.internal.dtdi

import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.TaskUtil
import com.google.android.gms.dtdi.core.PackageConfiguration
import com.google.android.gms.tasks.TaskCompletionSource

class DeviceCallback internal constructor(private val source: TaskCompletionSource<PackageConfiguration?>) : DeviceCallbackStub() {
    override fun onResult(status: Status, result: PackageConfiguration?) {
        TaskUtil.setResultOrApiException(status, result, source)
    }
}
