/*
 * Suspends until a video's main content has really started, then sends the VideoView event once,
 * followed by live ticking or VOD progress polling depending on content type. It polls the
 * engine's position and context providers. Phase one waits out ads, near-zero positions and, for
 * VOD, a missing duration; phase two waits for the position to reach 1500 ms and drops back to
 * phase one if an ad appears. Each check compares the current videoId with the snapshot taken at
 * start and returns without emitting when they differ. Once the polling budget of about 80 s is
 * spent, a fallback emits as soon as no ad is playing.
 */
package com.lannolor.azteca.analytics.core.player

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

private const val TAG = "AZT8000-PlayerAnalytics"

/**
 * isActive and delay come from the receiver scope, so cancelling that scope ends the wait at the
 * next loop check or delay.
 */
internal suspend fun CoroutineScope.awaitContent(videoIdSnapshot: String, engine: PlayerAnalyticsEngine) {
    // Polling budget in ms; both phases add to totalWaited, which is compared with this budget
    // after the outer loop.
    val maxWait = 80000L
    var totalWaited = 0L

    Log.d(TAG, "awaitContent: started for videoId=$videoIdSnapshot - waiting for content at 1.5s (after ALL prerolls)")

    // FASE 1: Esperar a que termine la publicidad y haya contenido válido
    while (isActive && totalWaited <= maxWait) {
        val currentVideoId = engine.contextProvider?.videoId

        // Check zombie
        if (currentVideoId != videoIdSnapshot) {
            Log.w(TAG, "awaitContent: ZOMBIE DETECTED! Video changed from $videoIdSnapshot to $currentVideoId. Aborting await job.")
            return
        }

        // Primero, esperar hasta que NO haya ad (para evitar capturar el preroll)
        val isAdPlaying = engine.positionProvider?.isAdPlaying() ?: false
        if (isAdPlaying) {
            Log.d(TAG, "awaitContent: ad/preroll detected, waiting for content to start... (videoId=$videoIdSnapshot)")
            delay(500)
            totalWaited += 500
            continue
        }

        // Si la posición sigue cerca de 0, puede estar entre ads
        val position = engine.positionProvider?.getPositionMs() ?: 0L
        // A null positionProvider reads as position 0, so phase one keeps waiting here until the
        // budget runs out.
        if (position < 500) {
            Log.d(TAG, "awaitContent: position near zero (${position}ms), might be between ads, waiting... (videoId=$videoIdSnapshot)")
            delay(500)
            totalWaited += 500
            continue
        }

        // Verificar que tengamos metadata de contenido válida
        val ct = engine.contextProvider?.contentType?.lowercase()
        val providerDur = engine.contextProvider?.contentDurationMs ?: 0L
        val playerDur = engine.positionProvider?.getDurationMs() ?: 0L
        // A duration counts as valid from 10 s to 4 h (14,400,000 ms), and either source being
        // valid is enough.
        val providerDurValid = providerDur in 10_000..14_400_000L
        val playerDurValid = playerDur in 10_000..14_400_000L

        // Only VOD waits for a duration; live, other or null content types go straight on, since
        // lowercase() on a null stays null.
        if (ct == "vod" && !providerDurValid && !playerDurValid) {
            Log.d(TAG, "awaitContent: waiting for valid content duration (ct=$ct, providerDur=$providerDur, playerDur=$playerDur)")
            delay(500)
            totalWaited += 500
            continue
        }

        Log.d(TAG, "awaitContent: content detected, waiting for position >= 1500ms (videoId=$videoIdSnapshot)")

        // FASE 2: Esperar hasta que la posición del video alcance 1500ms
        // Esto asegura que pasaron TODOS los prerolls
        var wait = 0L
        var preStartMidRoll = false
        val threshold = 1500L

        while (isActive && wait <= 5000) {
            // Check zombie during long wait
            val positionWaitVideoId = engine.contextProvider?.videoId
            if (positionWaitVideoId != videoIdSnapshot) {
                Log.w(TAG, "awaitContent: ZOMBIE DETECTED during position wait! Video changed from $videoIdSnapshot to $positionWaitVideoId. Aborting.")
                return
            }

            val adNow = engine.positionProvider?.isAdPlaying() ?: false
            val positionNow = engine.positionProvider?.getPositionMs() ?: 0L

            // Si hay ad, volver a la fase 1
            if (adNow) {
                Log.d(TAG, "awaitContent: mid-roll detected at pos=$positionNow, restarting wait")
                break
            }

            // Esperar a que la posición llegue a 1500ms (pasaron todos los prerolls)
            if (positionNow >= threshold) {
                Log.d(TAG, "awaitContent: position threshold reached (pos=$positionNow ms, videoId=$videoIdSnapshot)")
                // Marks that the threshold was reached; without it the emission below is skipped
                // and the outer loop retries.
                preStartMidRoll = true
                break
            }

            delay(200)
            wait += 200
        }

        // Phase-two time counts toward maxWait, so two full passes add 10400 ms.
        totalWaited += wait

        // Emits only when the threshold was reached, an emission is pending and none has been sent
        // yet.
        if (preStartMidRoll && engine.pendingVideoView && !engine.hasSentVideoView) {
            // Final zombie check before VideoView emission
            val emitVideoId = engine.contextProvider?.videoId
            if (emitVideoId != videoIdSnapshot) {
                Log.w(TAG, "awaitContent: ZOMBIE DETECTED before VideoView emission! Expected $videoIdSnapshot but found $emitVideoId. Aborting WITHOUT emitting.")
                return
            }

            if (engine.positionProvider?.isAdPlaying() == true) {
                Log.d(TAG, "awaitContent: ad detected on final check, will retry")
                // Jumps back to the top of the outer loop, where phase one waits for the ad to
                // end.
                continue
            }

            Log.d(TAG, "awaitContent: emitting VideoView at position=${engine.positionProvider?.getPositionMs() ?: 0}ms for videoId=$videoIdSnapshot")
            engine.emitVideoView()
            // The flags are set right after emitting so that neither this block nor the fallback
            // emits a second time.
            engine.hasSentVideoView = true
            engine.pendingVideoView = false

            // Iniciar LiveTick o VOD progress DESPUÉS del VideoView
            if (ct == "live") {
                Log.d(TAG, "awaitContent: starting LiveTick after VideoView")
                engine.startLiveTick()
            } else if (ct == "vod") {
                Log.d(TAG, "awaitContent: starting VOD progress after VideoView")
                engine.startVodProgressPolling()
            }
        }

        // Also stops when hasSentVideoView was already true, whichever code set it.
        if (engine.hasSentVideoView) {
            break
        }

        Log.d(TAG, "awaitContent: position wait timed out (waited ${wait}ms), retrying...")
    }

    // Cancellation before the budget is spent skips this block, and after a successful emission
    // the hasSentVideoView check below keeps it from emitting again.
    if (totalWaited >= maxWait) {
        Log.w(TAG, "awaitContent: timeout reached (${totalWaited}ms), max=${maxWait}ms")

        if (engine.pendingVideoView && !engine.hasSentVideoView) {
            val currentVideoId = engine.contextProvider?.videoId
            if (currentVideoId != videoIdSnapshot) {
                Log.w(TAG, "awaitContent: ZOMBIE DETECTED at fallback! Expected $videoIdSnapshot but found $currentVideoId. Aborting WITHOUT emitting fallback.")
                return
            }

            Log.w(TAG, "awaitContent: TIMEOUT FALLBACK - waiting for preroll to finish before emitting VideoView for videoId=$videoIdSnapshot")

            // Esperar a que termine el preroll antes de emitir
            var prerollWaitTime = 0L
            // This wait has no time limit of its own; it ends only when the ad stops, the job is
            // cancelled or the videoId changes.
            while (isActive && (engine.positionProvider?.isAdPlaying() == true)) {
                // Verificar que seguimos siendo el video correcto
                if (engine.contextProvider?.videoId != videoIdSnapshot) {
                    Log.w(TAG, "awaitContent: ZOMBIE DETECTED during fallback preroll wait! Aborting.")
                    return
                }
                // prerollWaitTime grows by 500 per pass, so this logs every 20 passes, at 10 s, 20
                // s and so on.
                if (prerollWaitTime % 10000 == 0L && prerollWaitTime > 0) {
                    Log.d(TAG, "awaitContent: fallback still waiting for preroll to finish (${prerollWaitTime/1000}s)")
                }
                delay(500)
                prerollWaitTime += 500
            }

            // The loop above also exits on cancellation, which must not lead to an emission.
            if (!isActive) {
                Log.w(TAG, "awaitContent: fallback job cancelled while waiting for preroll")
                return
            }

            // A short pause, so that an ad starting right after the previous one is caught by the
            // recheck below.
            delay(500)

            // Verificar otra vez después del delay
            if (engine.contextProvider?.videoId == videoIdSnapshot &&
                engine.positionProvider?.isAdPlaying() != true) {
                Log.w(TAG, "awaitContent: FALLBACK emitting VideoView after preroll finished for videoId=$videoIdSnapshot")
                // If emitVideoView throws, the flags stay unchanged and the error is only logged;
                // exceptions from the start calls are also logged, after the flags are set.
                try {
                    engine.emitVideoView()
                    engine.hasSentVideoView = true
                    engine.pendingVideoView = false

                    // Iniciar LiveTick o VOD progress después del fallback VideoView
                    val fallbackCt = engine.contextProvider?.contentType?.lowercase()
                    if (fallbackCt == "live") {
                        Log.d(TAG, "awaitContent: starting LiveTick after FALLBACK VideoView")
                        engine.startLiveTick()
                    } else if (fallbackCt == "vod") {
                        Log.d(TAG, "awaitContent: starting VOD progress after FALLBACK VideoView")
                        engine.startVodProgressPolling()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "awaitContent: failed to emit fallback VideoView", e)
                }
            } else {
                Log.w(TAG, "awaitContent: fallback conditions not met after preroll wait (videoId changed or still in ad)")
            }
        }
    }

    // Early returns for a changed videoId or for cancellation skip this final log.
    Log.d(TAG, "awaitContent: finished (totalWaited=${totalWaited}ms, hasSentVideoView=${engine.hasSentVideoView})")
}
