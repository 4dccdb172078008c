/*
 * Turns a Binder status callback into Task completion: onResult, which here takes a non-null
 * Status, passes it with the held TaskCompletionSource to TaskUtil, giving a null result on
 * success or an ApiException.
 */
package com.google.android.gms.internal.dtdi

import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.IStatusCallback
import com.google.android.gms.common.api.internal.TaskUtil
import com.google.android.gms.tasks.TaskCompletionSource

/**
 * A StatusCallback implementation that completes a Task<Void> from the received status.
 */
class zzer internal constructor(taskSource: TaskCompletionSource<Void>) : IStatusCallback.Stub() {
    val zza: TaskCompletionSource<Void>

    init {
        this.zza = taskSource
    }

    override fun onResult(status: Status) {
        TaskUtil.setResultOrApiException(status, zza)
    }
}
