package com.google.android.gms.internal.dtdi

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.IStatusCallback
import com.google.android.gms.tasks.TaskCompletionSource

/**
 * A IStatusCallback implementation that notifies the TaskCompletionSource on whether or not the
 * operation completed successfully.
 */
class zzes internal constructor(taskSource: TaskCompletionSource<Boolean>) : IStatusCallback.Stub() {
    val zza: TaskCompletionSource<Boolean>

    init {
        this.zza = taskSource
    }

    override fun onResult(status: Status) {
        if (status.isSuccess) {
            // trySetResult returns false instead of throwing when the task is already complete, so
            // a late second status is ignored.
            zza.trySetResult(true)
        } else {
            // The whole status travels inside the exception, so callers can read its status code.
            zza.trySetException(ApiException(status))
        }
    }
}
