package com.lannolor.aztecavideo.presentation

import androidx.fragment.app.FragmentActivity

import com.lannolor.aztecavideo.AzLog
import com.lannolor.aztecavideo.mediastream.domain.PlayerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Re-applies the auto Picture-in-Picture configuration every 500 ms while [scope] is active;
 * auto-PiP is turned off while casting.
 */
internal suspend fun AztecaPlayerComposable.monitorPip(scope: CoroutineScope, activity: FragmentActivity) {
    // Runs until scope is cancelled and polls the state instead of observing it.
    while (scope.isActive) {
        val playerView = playerViewModel.playerView
        val playerState = playerViewModel.playerState.value
        val isCasting = playerViewModel.isCasting().value

        // With no player view and no casting, this pass changes nothing.
        if (playerView != null && !isCasting) {
            val playing = playerState as? PlayerState.Playing
            val isPlaying = playing?.isPlaying == true
            val isPlayerActive = playing != null
            val isBuffering = playerState is PlayerState.Buffering
            val isReady = playerState is PlayerState.Ready
            // Playing enables auto-PiP even while paused, as do Buffering and Ready.
            val shouldEnableAutoPip = (isPlayerActive || isBuffering || isReady) && !isCasting
            // Buffering counts as playing for the PiP actions.
            val isReallyPlaying = isPlaying || isBuffering

            pipManager.setPlayerView(playerView)
            pipManager.setAutoEnterEnabled(activity, shouldEnableAutoPip, playerView, isReallyPlaying)
            pipManager.updatePipActions(activity, isReallyPlaying)

            if (shouldEnableAutoPip) {
                AzLog.d("PipDebug", "Auto-PiP configured - State: $playerState, Enabled: $shouldEnableAutoPip, IsCasting: $isCasting")
            }
        } else if (isCasting == true) {
            // Casting turns auto-PiP off even when there is no player view.
            pipManager.setAutoEnterEnabled(activity, false, isPlaying = false)
            AzLog.d("PipDebug", "PiP deshabilitado porque está en modo cast")
        }

        // Changes in state can take up to 500 ms to reach PiP.
        delay(500)
    }
}
