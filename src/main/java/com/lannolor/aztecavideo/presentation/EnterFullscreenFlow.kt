package com.lannolor.aztecavideo.presentation

import com.lannolor.aztecavideo.AzLog
import com.lannolor.aztecavideo.mediastream.domain.PlayerAction

/**
 * Unlike enterOrExitFullscreen, this never notifies callbackBridge.
 */
internal suspend fun AztecaPlayerComposable.enterFullscreenFlow() {
    if (!isAdded) return
    AzLog.d("FSBtn", "   ▶️ running EnterFullscreen flow on main")
    fullscreenManager.enterFullscreen(true)
    playerViewModel.handleAction(PlayerAction.EnterFullscreen)
}
