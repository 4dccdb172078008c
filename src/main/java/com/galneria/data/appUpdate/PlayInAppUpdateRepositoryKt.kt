/*
 * Turns the Play Core task from getAppUpdateInfo into a suspending call that returns the info or
 * throws the task's failure, ignoring callbacks that arrive after cancellation.
 */
@file:JvmName("PlayInAppUpdateRepositoryKt")

package com.galneria.data.appUpdate

import com.google.android.play.core.appupdate.AppUpdateManager
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal suspend fun AppUpdateManager.getAppUpdateInfoAwait(): com.google.android.play.core.appupdate.AppUpdateInfo =
    suspendCancellableCoroutine { cont ->
        getAppUpdateInfo()
            .addOnSuccessListener { if (cont.isActive) cont.resume(it) }
            .addOnFailureListener { if (cont.isActive) cont.resumeWith(Result.failure(it)) }
    }
