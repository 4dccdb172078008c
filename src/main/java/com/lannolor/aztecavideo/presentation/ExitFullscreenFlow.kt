package com.lannolor.aztecavideo.presentation

import com.lannolor.aztecavideo.AzLog
import com.lannolor.aztecavideo.mediastream.domain.PlayerAction

/**
 * Exit itself is not reported to callbackBridge; only a vertical re-entry is.
 */
internal suspend fun AztecaPlayerComposable.exitFullscreenFlow() {
    if (!isAdded) return
    AzLog.d("FSBtn", "   ▶️ running ExitFullscreen flow on main")
    fullscreenManager.exitFullscreen(true)
    playerViewModel.handleAction(PlayerAction.ExitFullscreen)
    // If vertical was active, re-enter it immediately after exiting normal fs.
    if (stickyVerticalFullscreen) {
        playerViewModel.handleAction(PlayerAction.EnterVerticalFullscreen)
        callbackBridge?.notifyVerticalFullscreen()
    }
}
