/*
 * Bridges a Binder status callback to a Task: when the remote side reports a Status, onResult
 * completes the held TaskCompletionSource, with a null result on success and with an ApiException
 * otherwise.
 */
package com.google.android.gms.internal.dtdi

import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.IStatusCallback
import com.google.android.gms.common.api.internal.TaskUtil
import com.google.android.gms.tasks.TaskCompletionSource

/**
 * An IStatusCallback implementation that completes a Task<Void> from the received status.
 */
class zzek internal constructor(taskSource: TaskCompletionSource<Void>) : IStatusCallback.Stub() {
    val zza: TaskCompletionSource<Void> = taskSource

    override fun onResult(result: Status?) {
        TaskUtil.setResultOrApiException(result, zza)
    }
}
