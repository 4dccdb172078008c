/*
 * Runs the update check and the in-app update launch on viewModelScope and publishes results
 * through one StateFlow of ForceUpdateUiState. check() first sets the phase to Checking, then asks
 * the repository for a decision and replaces the whole state with either the blocking phase or
 * NotRequired. tryImmediateUpdate() leaves the state untouched and only reports back when the
 * repository says the immediate update cannot run.
 */
package com.cyvirix.ui.forceupdate

import android.app.Activity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvirix.data.appupdate.ForceUpdateRepository
import com.cyvirix.data.appupdate.ImmediateUpdateOutcome
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ForceUpdateViewModel(
    private val repo: ForceUpdateRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(ForceUpdateUiState())
    val uiState: StateFlow<ForceUpdateUiState> = _uiState

    fun check() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(phase = ForceUpdatePhase.Checking)

            // A failed lookup is treated as "no update required".
            val decision = runCatching { repo.getDecision() }.getOrNull()
            // A null decision compares unequal to true, so only an explicit true from the
            // repository forces the update.
            val forceUpdate = decision?.mustForceUpdate == true

            _uiState.value = if (forceUpdate) {
                ForceUpdateUiState(
                    phase = ForceUpdatePhase.RequiredShowBlockingUi,
                    currentVersion = decision.currentVersion,
                    config = decision.config
                )
            } else {
                // A failed lookup lands here with the "—" placeholder version and a null config.
                ForceUpdateUiState(
                    phase = ForceUpdatePhase.NotRequired,
                    currentVersion = decision?.currentVersion ?: "—",
                    config = decision?.config
                )
            }
        }
    }

    fun tryImmediateUpdate(
        activity: Activity?,
        launcher: ActivityResultLauncher<IntentSenderRequest>,
        onFallbackNeeded: () -> Unit
    ) {
        viewModelScope.launch {
            val outcome = repo.tryStartImmediateUpdate(activity, launcher)
            // Any other outcome triggers no callback.
            if (outcome == ImmediateUpdateOutcome.NotPossibleFallback) {
                onFallbackNeeded()
            }
        }
    }
}
