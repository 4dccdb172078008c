/*
 * Holds the update screen state and drives the in-app update flow through the repository.
 * Construction reads the version name, starts a refresh and registers an install listener. refresh
 * maps the repository's availability result onto the status in uiState. startUpdateIfPossible
 * reads that status and either launches a flexible update or calls the store fallback. The
 * listener's callback completes the update, and onCleared unregisters it.
 */
package com.galneria.auth.update

import android.app.Activity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galneria.data.appUpdate.AppVersionProvider
import com.galneria.data.appUpdate.InAppUpdateRepository
import com.galneria.data.appUpdate.UpdateAvailabilityResult
import com.google.android.play.core.install.InstallStateUpdatedListener
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class UpdateViewModel(
    private val versionProvider: AppVersionProvider,
    private val updatesRepo: InAppUpdateRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        UpdateUiState(
            versionName = versionProvider.getVersionName()
        )
    )
    val uiState: StateFlow<UpdateUiState> = _uiState

    private var listener: InstallStateUpdatedListener? = null

    init {
        // The result arrives asynchronously, so the status reads Checking until the coroutine
        // finishes.
        refresh()
        registerDownloadListener()
    }

    fun refresh() {
        viewModelScope.launch {
            when (val r = updatesRepo.getUpdateAvailability()) {
                UpdateAvailabilityResult.NotAvailable -> {
                    // copy keeps appName and versionName and replaces only the status.
                    _uiState.value = _uiState.value.copy(status = UpdateStatus.UpToDate)
                }

                UpdateAvailabilityResult.NotOwnedFallbackToStore -> {
                    _uiState.value = _uiState.value.copy(status = UpdateStatus.NotOwnedFallbackToStore)
                }

                is UpdateAvailabilityResult.Available -> {
                    _uiState.value = _uiState.value.copy(status = UpdateStatus.UpdateAvailable(r.info))
                }
            }
        }
    }

    fun startUpdateIfPossible(
        activity: Activity?,
        launcher: ActivityResultLauncher<IntentSenderRequest>,
        fallbackToStore: () -> Unit
    ) {
        // If this runs while the status is still Checking, the store fallback is used rather than
        // waiting for the check.
        val status = _uiState.value.status

        if (status !is UpdateStatus.UpdateAvailable) {
            fallbackToStore()
            return
        }

        // A flexible update needs a host Activity, so without one the user is sent to the store.
        if (activity == null) {
            fallbackToStore()
            return
        }

        updatesRepo.startFlexibleUpdate(
            activity = activity,
            launcher = launcher,
            info = status.info
        )
    }

    fun completeUpdate() {
        updatesRepo.completeFlexibleUpdate()
    }

    private fun registerDownloadListener() {
        // The handle is kept so that onCleared can unregister exactly this listener.
        listener = updatesRepo.registerListener { completeUpdate() }
    }

    override fun onCleared() {
        // Unregistering here stops the repository from calling completeUpdate on a cleared view
        // model.
        listener?.let { updatesRepo.unregisterListener(it) }
        listener = null
        super.onCleared()
    }
}
