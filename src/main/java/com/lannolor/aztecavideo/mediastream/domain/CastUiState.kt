/*
 * Represents cast session UI as one of three states: idle, connecting, or active.
 */
package com.lannolor.aztecavideo.mediastream.domain

sealed class CastUiState {
    object Idle : CastUiState()
    object Connecting : CastUiState()
    /**
     * Only Active carries playback data.
     */
    data class Active(
        val deviceName: String?,
        val isPlaying: Boolean,
        val isBuffering: Boolean,
        val position: Long,
        val duration: Long,
        val error: String?
    ) : CastUiState()
}
