/*
 * States of the update check; only UpdateAvailable carries the Play info needed to start the
 * update flow.
 */
package com.galneria.auth.update

import com.google.android.play.core.appupdate.AppUpdateInfo

sealed class UpdateStatus {
    data object Checking : UpdateStatus()
    data object UpToDate : UpdateStatus()
    data object NotOwnedFallbackToStore : UpdateStatus()
    data class UpdateAvailable(val info: AppUpdateInfo) : UpdateStatus()
}
