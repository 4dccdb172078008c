/*
 * Player screen states: idle, buffering, ready with a playing flag, ended, or failed with a
 * PlayerError.
 */
package com.lannolor.aztecavideo.mediastream.domain

sealed class PlayerUiState {
    object Idle : PlayerUiState()
    object Buffering : PlayerUiState()
    data class Ready(val isPlaying: Boolean) : PlayerUiState()
    object Ended : PlayerUiState()
    data class Error(val error: PlayerError) : PlayerUiState()
}
