/*
 * Consumes the view model's one-time UI events: errors are logged, and toasts and back navigation
 * are ignored.
 */
package com.lannolor.aztecavideo.presentation

import android.util.Log

import com.lannolor.aztecavideo.mediastream.domain.PlayerUiEvent

import kotlinx.coroutines.flow.FlowCollector

internal object PlayerEventCollector : FlowCollector<PlayerUiEvent> {
    override suspend fun emit(value: PlayerUiEvent) {
        // Nothing beyond the error log is done for any event.
        when (value) {
            is PlayerUiEvent.ShowError -> Log.e("AztecaPlayer", value.message)
            is PlayerUiEvent.ShowToast, is PlayerUiEvent.NavigateBack -> Unit
        }
    }
}
