/*
 * State for the update screen; status stays Checking until the first refresh finishes.
 */
package com.galneria.auth.update

data class UpdateUiState(
    val appName: String = "Stadium Live",
    val versionName: String = "—",
    val status: UpdateStatus = UpdateStatus.Checking
)
