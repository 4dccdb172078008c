/*
 * Three outcomes of an availability check; only Available carries the AppUpdateInfo that is needed
 * to start the flow.
 */
package com.galneria.data.appUpdate

sealed class UpdateAvailabilityResult {
    data class Available(val info: com.google.android.play.core.appupdate.AppUpdateInfo) : UpdateAvailabilityResult()
    data object NotAvailable : UpdateAvailabilityResult()
    data object NotOwnedFallbackToStore : UpdateAvailabilityResult()
}
