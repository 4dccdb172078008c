/*
 * A lambda-capable callback for when wakeup finishes, and its Int result may be null.
 */
package com.google.android.gms.dtdi.core

fun interface OnWakeupCompletedListener {
    fun onWakeupCompleted(result: Int?)
}
