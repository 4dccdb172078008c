package com.lannolor.aztecavideo.presentation

import androidx.compose.runtime.State

/**
 * Copies the current value once; later changes to the state need another call.
 */
internal suspend fun AztecaPlayerComposable.syncVerticalFullscreen(isVerticalFullscreenState: State<Boolean>) {
    isVerticalFullscreen.value = isVerticalFullscreenState.value
}
