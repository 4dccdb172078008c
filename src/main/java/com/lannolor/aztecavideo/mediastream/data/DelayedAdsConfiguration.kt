package com.lannolor.aztecavideo.mediastream.data

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import com.lannolor.aztecavideo.mediastream.domain.MediaContent

import kotlinx.coroutines.delay

/**
 * Configuración de ads con un pequeño delay
 */
internal suspend fun configureAdsAfterDelay(
    playerView: PlayerView,
    mediaContent: MediaContent
) {
    delay(500) // Esperar a que ExoPlayer se inicialice
    // If the view has no player or it is not an ExoPlayer, null is passed on.
    val exo = playerView.player as? ExoPlayer
    ExoAdsWorkaround.configureAdsManually(exo, mediaContent)
}
