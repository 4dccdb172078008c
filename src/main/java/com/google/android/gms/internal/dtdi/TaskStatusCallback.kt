/*
 * Turns a status-only reply into the result of a Void task. The open-channel, message, payload and
 * discovery calls each pass one to the service.
 */
package com.google.android.gms.internal.dtdi

import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.IStatusCallback
import com.google.android.gms.common.api.internal.TaskUtil
import com.google.android.gms.tasks.TaskCompletionSource

class TaskStatusCallback internal constructor(private val source: TaskCompletionSource<Void?>) : IStatusCallback.Stub() {
    override fun onResult(status: Status) {
        TaskUtil.setResultOrApiException(status, source)
    }
}
