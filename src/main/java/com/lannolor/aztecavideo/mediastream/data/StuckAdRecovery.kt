package com.lannolor.aztecavideo.mediastream.data

import android.util.Log

import androidx.media3.common.C
import androidx.media3.ui.PlayerView

import kotlinx.coroutines.delay

/**
 * Recovery automático si un anuncio se queda atascado
 */
internal suspend fun recoverStuckAd(playerView: PlayerView) {
    delay(45_000) // Si después de 45 segundos sigue en anuncio, algo está mal

    // Without a player there is nothing to recover.
    val player = playerView.player ?: return
    // Content with unknown duration whose position has advanced also counts as stuck; this is
    // checked once, 45 seconds after the call.
    if (player.isPlayingAd ||
        (player.contentDuration == C.TIME_UNSET && player.currentPosition > 0)
    ) {
        Log.w("VideoToken", "⚠️ ANUNCIO ATASCADO después de 45s — intentando recovery")
        // Seek failures are logged and swallowed so the caller keeps running.
        try {
            // Saltar al siguiente item solo si existe; si no, ir a la posición por defecto
            if (player.currentTimeline.windowCount > 1) {
                player.seekToNextMediaItem()
            } else {
                player.seekToDefaultPosition()
            }
        } catch (e: Exception) {
            Log.e("VideoToken", "Error en recovery de anuncio: ${e.message}")
        }
    }
}
