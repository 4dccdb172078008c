/*
 * Maps a Boolean task to a Void task. True succeeds with null, and false fails with an
 * ApiException that carries status code 13.
 */
package com.google.android.gms.internal.dtdi

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class UnregisterResultContinuation : Continuation<Boolean, Task<Void>> {
    override fun then(task: Task<Boolean>): Task<Void> {
        // If the earlier task failed, task.result throws, so the failure goes on instead of
        // reaching either branch.
        if (task.result) {
            return Tasks.forResult(null)
        }
        return Tasks.forException(ApiException(Status(13, "listener already unregistered")))
    }
}
