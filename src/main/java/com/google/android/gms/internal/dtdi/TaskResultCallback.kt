/*
 * Completes an IntentSender task from the service's reply by taking the sender out of its parcel.
 */
package com.google.android.gms.internal.dtdi

import android.content.IntentSender
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.TaskUtil
import com.google.android.gms.tasks.TaskCompletionSource

class TaskResultCallback internal constructor(private val source: TaskCompletionSource<IntentSender?>) : IntentSenderCallbackStub() {
    override fun onResult(status: Status, intentSenderParcel: IntentSenderParcel?) {
        // A null parcel gives a null IntentSender, which TaskUtil pairs with the reported status.
        TaskUtil.setResultOrApiException(status, intentSenderParcel?.intentSender, source)
    }
}
