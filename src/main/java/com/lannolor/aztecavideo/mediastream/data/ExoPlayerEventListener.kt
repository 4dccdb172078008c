/*
 * Passes a Media3 player's events to the MediastreamRepository. Errors are logged through the
 * repository, state changes are logged with the ad flag and position, play/pause starts or stops
 * the repository's progress timer, and seeks go to the repository's exoPlayerEventCallback. The
 * stored player is read on each event for isPlayingAd and position.
 */
package com.lannolor.aztecavideo.mediastream.data

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

import com.lannolor.aztecavideo.AzLog

/**
 * Listener para eventos del ExoPlayer de Mediastream.
 */
class ExoPlayerEventListener(
    private val repository: MediastreamRepository,
    private val player: Player
) : Player.Listener {

    override fun onPlayerError(error: PlaybackException) {
        repository.logExoPlayerError(error)
    }

    override fun onPlayerErrorChanged(error: PlaybackException?) {
        // A null error means the error was cleared, so nothing is logged.
        if (error != null) {
            repository.logExoPlayerError(error)
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        val stateName = when (playbackState) {
            Player.STATE_IDLE     -> "IDLE"
            Player.STATE_BUFFERING -> "BUFFERING"
            Player.STATE_READY    -> "READY"
            Player.STATE_ENDED    -> "ENDED"
            else                  -> "?"
        }
        AzLog.d("DrmDebug", "🎬 ExoPlayer state → $stateName | isPlayingAd=${player.isPlayingAd} pos=${player.currentPosition}ms")
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        AzLog.d("AztecaPlayerBridge", "ExoPlayer onIsPlayingChanged: isPlaying=$isPlaying isPlayingAd=${player.isPlayingAd}")
        // El timer de progreso solo corre mientras se reproduce contenido (no anuncios).
        if (isPlaying && !player.isPlayingAd) {
            // Starting an ad or pausing both take the else branch, so the timer stops during ads.
            repository.startProgressTimer(player)
        } else {
            repository.stopProgressTimer()
        }
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        // Solo se notifican los saltos causados por un seek.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            AzLog.d("AztecaPlayerBridge", "ExoPlayer onSeek: pos=${newPosition.positionMs}ms")
            // The callback is optional; when it is unset, seeks are only logged.
            repository.exoPlayerEventCallback?.invoke(MediastreamRepository.ExoPlayerEvent.Seek(newPosition.positionMs))
        }
    }
}
