/*
 * Turns the service's availability reply into the result of a pending task. An available result
 * with any status code other than 16 is passed to TaskUtil together with its status.
 */
package com.google.android.gms.internal.dtdi

import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.TaskUtil
import com.google.android.gms.dtdi.core.ApiAvailability
import com.google.android.gms.tasks.TaskCompletionSource

class AvailabilityCallback internal constructor(private val source: TaskCompletionSource<ApiAvailability>) : AvailabilityCallbackStub() {
    override fun onResult(status: Status, result: ApiAvailability?) {
        if (result == null || status.statusCode == 16) {
            // Without a result, or on status code 16, succeed with ApiAvailability(false).
            TaskUtil.setResultOrApiException(Status.RESULT_SUCCESS, ApiAvailability(false), source)
            return
        }
        // Here the result is non-null, so the reported status alone decides between success and
        // ApiException.
        TaskUtil.setResultOrApiException(status, result, source)
    }
}
