/*
 * A closed set of player states that callers can match exhaustively. Playing carries a flag, and
 * Error carries the failing PlaybackException.
 */
package com.lannolor.aztecavideo.mediastream.domain

import androidx.media3.common.PlaybackException

sealed interface PlayerState {
    object Idle : PlayerState
    object Buffering : PlayerState
    object Ready : PlayerState
    object Ended : PlayerState
    data class Playing(val isPlaying: Boolean) : PlayerState
    object Paused : PlayerState
    data class Error(val exception: PlaybackException) : PlayerState
}
