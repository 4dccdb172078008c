/*
 * Backs the update contract with one Play Core AppUpdateManager shared by every method. The
 * availability check suspends until Play answers, and starting the flow hands the user's choice to
 * the given launcher. A registered listener reports the finished download, and the same listener
 * object must later be passed back to unregister it.
 */
package com.galneria.data.appUpdate

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallException
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

class PlayInAppUpdateRepository(
    context: Context,
) : InAppUpdateRepository {

    /**
     * Holding the application context rather than the Activity keeps this object from pinning a
     * screen.
     */
    private val appContext = context.applicationContext
    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(appContext)

    override suspend fun getUpdateAvailability(): UpdateAvailabilityResult {
        return try {
            val info = appUpdateManager.getAppUpdateInfoAwait()
            val availability = info.updateAvailability()
            // A developer-triggered update that is already in progress also counts, so an
            // interrupted flow is still offered.
            val available = availability == UpdateAvailability.UPDATE_AVAILABLE ||
                availability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            val flexibleAllowed = info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
            // For example, UPDATE_AVAILABLE with only immediate updates allowed gives
            // NotAvailable, because this class only runs the flexible flow.
            if (available && flexibleAllowed) {
                UpdateAvailabilityResult.Available(info)
            } else {
                UpdateAvailabilityResult.NotAvailable
            }
        } catch (e: InstallException) {
            if (e.errorCode == -10) { // ERROR_APP_NOT_OWNED
                // This error gets its own result so that callers can send the user to the store
                // instead.
                UpdateAvailabilityResult.NotOwnedFallbackToStore
            } else {
                UpdateAvailabilityResult.NotAvailable
            }
        } catch (_: Exception) {
            UpdateAvailabilityResult.NotAvailable
        }
    }

    override fun startFlexibleUpdate(
        activity: Activity,
        launcher: ActivityResultLauncher<IntentSenderRequest>,
        info: com.google.android.play.core.appupdate.AppUpdateInfo,
    ) {
        // The outcome of the user's choice arrives only through the launcher's callback.
        try {
            val options = AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build()
            appUpdateManager.startUpdateFlowForResult(info, launcher, options)
        } catch (_: Throwable) {
            // Cualquier fallo al iniciar el flujo se ignora.
        }
    }

    override fun registerListener(onDownloaded: () -> Unit): com.google.android.play.core.install.InstallStateUpdatedListener {
        // Other install states, such as downloading or installed, are ignored. onDownloaded runs
        // on every DOWNLOADED report.
        val listener = com.google.android.play.core.install.InstallStateUpdatedListener { state ->
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                onDownloaded()
            }
        }
        appUpdateManager.registerListener(listener)
        // The exact instance is returned because unregisterListener needs it to detach.
        return listener
    }

    override fun unregisterListener(listener: com.google.android.play.core.install.InstallStateUpdatedListener) {
        appUpdateManager.unregisterListener(listener)
    }

    override fun completeFlexibleUpdate() {
        // Installs the downloaded update and restarts the app, so it only makes sense after
        // onDownloaded has fired.
        appUpdateManager.completeUpdate()
    }
}
