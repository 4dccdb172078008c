/*
 * Completes a Void task from a status-only reply through TaskUtil. UnregisterTokenCall passes it
 * to the service as its status callback.
 */
package com.google.android.gms.internal.dtdi

import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.IStatusCallback
import com.google.android.gms.common.api.internal.TaskUtil
import com.google.android.gms.tasks.TaskCompletionSource

class StatusTaskCallback internal constructor(private val source: TaskCompletionSource<Void?>) : IStatusCallback.Stub() {
    override fun onResult(status: Status) {
        TaskUtil.setResultOrApiException(status, source)
    }
}
