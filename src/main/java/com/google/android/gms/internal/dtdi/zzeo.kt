/*
 * Completes a Task<Void> from a Status delivered over Binder: the stub's onResult hands the status
 * and the held TaskCompletionSource to TaskUtil, which sets a null result on success and an
 * ApiException on failure.
 */
package com.google.android.gms.internal.dtdi

import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.IStatusCallback
import com.google.android.gms.common.api.internal.TaskUtil
import com.google.android.gms.tasks.TaskCompletionSource

/**
 * A IStatusCallback implementation that completes a Task<Void> from the received status.
 */
class zzeo internal constructor(taskSource: TaskCompletionSource<Void>) : IStatusCallback.Stub() {
    val zza: TaskCompletionSource<Void>

    init {
        this.zza = taskSource
    }

    override fun onResult(result: Status?) {
        TaskUtil.setResultOrApiException(result, zza)
    }
}
