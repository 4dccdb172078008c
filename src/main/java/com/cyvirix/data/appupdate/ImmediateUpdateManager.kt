/*
 * Decides whether to launch Google Play's immediate in-app update flow and reports the result as
 * an ImmediateUpdateOutcome. tryStartImmediateUpdate waits for the Play update info through a
 * private suspending extension, which turns the Play task callbacks into a coroutine result. It
 * starts the flow through the caller's launcher only when an update is available and immediate
 * updates are allowed. A null activity, a missing update and any failure other than cancellation
 * all give NotPossibleFallback, while coroutine cancellation is rethrown.
 */
package com.cyvirix.data.appupdate

import android.app.Activity
import android.content.Context

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallException
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ImmediateUpdateManager(context: Context) {

    /**
     * Created from the application context, so the context passed to the constructor is not kept.
     */
    private val appUpdateManager: AppUpdateManager =
        AppUpdateManagerFactory.create(context.applicationContext)

    /**
     * Started only means the flow was handed to the launcher; the user's accept or cancel result
     * arrives through that launcher's callback, not through this return value.
     */
    suspend fun tryStartImmediateUpdate(
        activity: Activity?,
        launcher: ActivityResultLauncher<IntentSenderRequest>
    ): ImmediateUpdateOutcome {
        if (activity == null) return ImmediateUpdateOutcome.NotPossibleFallback

        return try {
            val info = appUpdateManager.getAppUpdateInfoAwait()
            val isAvailable = info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
            val allowedImmediate = info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)

            // Both checks must pass: an available update that allows only flexible updates still
            // falls back.
            if (isAvailable && allowedImmediate) {
                val options = AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
                appUpdateManager.startUpdateFlowForResult(info, launcher, options)
                ImmediateUpdateOutcome.Started
            } else {
                ImmediateUpdateOutcome.NotPossibleFallback
            }
        } catch (e: InstallException) {
            if (e.errorCode == -10) {
                ImmediateUpdateOutcome.NotPossibleFallback
            } else {
                ImmediateUpdateOutcome.NotPossibleFallback
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ImmediateUpdateOutcome.NotPossibleFallback
        }
    }
}

private suspend fun AppUpdateManager.getAppUpdateInfoAwait(): AppUpdateInfo {
    // The isActive checks skip resuming once the coroutine is cancelled; the Play task itself is
    // not cancelled, so its listeners may still run afterwards.
    return suspendCancellableCoroutine { cont ->
        appUpdateInfo
            .addOnSuccessListener { info ->
                if (cont.isActive) cont.resume(info)
            }
            .addOnFailureListener { e ->
                if (cont.isActive) cont.resumeWithException(e)
            }
    }
}
