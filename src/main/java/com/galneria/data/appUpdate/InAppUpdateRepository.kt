/*
 * Contract for a flexible in-app update: check availability first, pass the returned AppUpdateInfo
 * to start the flow, register a listener for the finished download, complete the update to install
 * it, and unregister the listener afterwards.
 */
package com.galneria.data.appUpdate

import android.app.Activity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest

interface InAppUpdateRepository {
    suspend fun getUpdateAvailability(): UpdateAvailabilityResult
    fun startFlexibleUpdate(
        activity: Activity,
        launcher: ActivityResultLauncher<IntentSenderRequest>,
        info: com.google.android.play.core.appupdate.AppUpdateInfo,
    )
    fun registerListener(onDownloaded: () -> Unit): com.google.android.play.core.install.InstallStateUpdatedListener
    fun unregisterListener(listener: com.google.android.play.core.install.InstallStateUpdatedListener)
    fun completeFlexibleUpdate()
}
