package com.lannolor.aztecavideo.mediastream.presentation

import com.lannolor.aztecavideo.mediastream.domain.PlayerErrorHandler
import com.lannolor.aztecavideo.mediastream.domain.PlayerState as DomainPlayerState
import com.lannolor.aztecavideo.mediastream.domain.PlayerUiState

/** Maps the domain [DomainPlayerState] to the UI's [PlayerUiState]. */
private fun DomainPlayerState.toUiState(): PlayerUiState = when (this) {
    is DomainPlayerState.Idle      -> PlayerUiState.Idle
    is DomainPlayerState.Buffering -> PlayerUiState.Buffering
    is DomainPlayerState.Ready     -> PlayerUiState.Ready(isPlaying = false)
    is DomainPlayerState.Playing   -> PlayerUiState.Ready(isPlaying = isPlaying)
    is DomainPlayerState.Paused    -> PlayerUiState.Ready(isPlaying = false)
    is DomainPlayerState.Ended     -> PlayerUiState.Ended
    is DomainPlayerState.Error     -> PlayerUiState.Error(PlayerErrorHandler.fromException(exception))
}
