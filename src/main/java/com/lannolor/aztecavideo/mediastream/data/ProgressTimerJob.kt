package com.lannolor.aztecavideo.mediastream.data

import android.util.Log
import androidx.media3.common.Player
import com.lannolor.aztecavideo.AzLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

private const val TAG = "AztecaPlayerBridge"

/**
 * Loop periódico de progress. Lee [Player.getCurrentPosition]/
 * [Player.getDuration] cada 5s y emite [MediastreamRepository.ExoPlayerEvent.Progress]
 * al consumer + actualiza `_currentPosition`/`_duration` StateFlows.
 *
 * Skip durante ads.
 *
 * Termina cuando el parent scope cancela, vía [isActive]. Usar vía [run].
 */
internal class ProgressTimerJob(
    private val player: Player,
    private val repository: MediastreamRepository
) {
    /** Bloquea hasta cancelación del parent scope. */
    suspend fun CoroutineScope.run() {
        while (isActive) {
            // The wait comes first, so the first tick arrives 5s after start. delay is
            // cancellable, so cancelling the scope ends the loop here.
            delay(5_000L)
            try {
                // While an ad plays, position and duration belong to the ad, so the tick is
                // skipped.
                if (!player.isPlayingAd) {
                    val posMs = player.currentPosition
                    val durMs = player.duration
                    repository._currentPosition.value = posMs
                    // Duration is C.TIME_UNSET (negative) until known. This guard avoids dividing
                    // by zero or a negative, but position is still published.
                    if (durMs > 0) {
                        repository._duration.value = durMs
                        // Multiplied as Long before dividing: pos=30_000, dur=120_000 gives
                        // 3_000_000 / 120_000 = 25.
                        val pct = ((posMs * 100) / durMs).toInt()
                        AzLog.d(TAG, "Progress tick: pos=${posMs}ms dur=${durMs}ms pct=$pct%")
                        repository.exoPlayerEventCallback?.invoke(
                            MediastreamRepository.ExoPlayerEvent.Progress(posMs, durMs, pct)
                        )
                    }
                }
            } catch (e: Exception) {
                // Errors are only logged, and the loop keeps ticking.
                Log.e(TAG, "Progress timer error: ${e.message}")
            }
        }
    }
}
