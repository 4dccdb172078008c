package com.lannolor.aztecavideo.presentation

import com.lannolor.aztecavideo.AzLog
import com.lannolor.aztecavideo.mediastream.domain.PlayerAction

internal suspend fun AztecaPlayerComposable.enterOrExitFullscreen(wantEnter: Boolean) {
    // Nothing changes when isAdded is false.
    if (!isAdded) return
    if (wantEnter) {
        AzLog.d("FSBtn", "   ▶️ running EnterFullscreen flow on main")
        // The manager switches first, then the view model state, then the callback.
        fullscreenManager.enterFullscreen(true)
        playerViewModel.handleAction(PlayerAction.EnterFullscreen)
        callbackBridge?.notifyFullscreen()
    } else {
        AzLog.d("FSBtn", "   ▶️ running ExitFullscreen flow on main (stickyVertical=$stickyVerticalFullscreen)")
        fullscreenManager.exitFullscreen(true)
        playerViewModel.handleAction(PlayerAction.ExitFullscreen)
        callbackBridge?.notifyExitFullscreen()
        // If vertical was active, re-enter it immediately after exiting normal fs.
        if (stickyVerticalFullscreen) {
            // Listeners get the exit callback before the vertical re-entry callback.
            playerViewModel.handleAction(PlayerAction.EnterVerticalFullscreen)
            callbackBridge?.notifyVerticalFullscreen()
        }
    }
}
