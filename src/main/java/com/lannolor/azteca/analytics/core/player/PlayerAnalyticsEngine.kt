package com.lannolor.azteca.analytics.core.player

import android.util.Log

import com.lannolor.azteca.analytics.core.AnalyticsLocator
import com.lannolor.azteca.analytics.core.model.events.video.LiveWatchCountEvent
import com.lannolor.azteca.analytics.core.model.events.video.PlayerReadyEvent
import com.lannolor.azteca.analytics.core.model.events.video.VideoViewEvent
import com.lannolor.azteca.analytics.core.model.events.video.VodProgressEvent
import com.lannolor.azteca.analytics.core.utils.roundToHalfHour

import java.util.concurrent.CancellationException

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Motor de analytics agnóstico al reproductor.
 *
 * Proporciona lógica de negocio para emisión de eventos de analytics (player_ready, video_views,
 * progreso VOD, live watch count). Agnóstico al reproductor específico.
 * Se comunica vía 2 interfaces: VideoContextProvider y PositionProvider.
 */
class PlayerAnalyticsEngine(
    private val externalScope: CoroutineScope? = null
) {

    /**
     * A SupervisorJob is created only when no scope is passed in. The engine then owns the scope
     * and the main-thread dispatcher.
     */
    private val supervisorJob: Job? = if (externalScope == null) SupervisorJob() else null
    private val scope = externalScope ?: CoroutineScope(Dispatchers.Main.immediate + supervisorJob!!)
    private val ownsScope = externalScope == null

    // Proveedores
    internal var contextProvider: VideoContextProvider? = null
    internal var positionProvider: PositionProvider? = null
    /**
     * Read from AnalyticsLocator on every access. The live loop fixes its bucket length when it
     * starts.
     */
    private val bucketMinutes: Int get() = com.lannolor.azteca.analytics.core.AnalyticsLocator.liveBucketMinutes

    // Estado de eventos
    private var isFirstReady = true
    internal var hasSentVideoView = false
    internal var pendingVideoView = false

    private val progressMilestones = listOf(25, 50, 95)
    private var playbackSessionId: String? = null
    /**
     * Read outside the lock as a quick exit. Changed only in claimNextMilestone under
     * progressLock, apart from the reset.
     */
    @Volatile private var progressIndex = 0
    private val progressLock = Any()
    private var progressPollingActive = false // Bandera para controlar zombies

    private var vodProgressJob: Job? = null
    private var liveTickJob: Job? = null
    private var fallbackVideoViewJob: Job? = null
    private var awaitContentJob: Job? = null

    private var currentVideoStartTime: String? = null
    /**
     * 0 means player_ready has not been sent. Emitting video_views aborts while it is 0.
     */
    private var playerReadyTimestamp = 0L  // Timestamp when player_ready was sent (enforce order)

    /**
     * Example key: "abc:123" for session "abc" and video "123".
     */
    private val lastReadyDurationByKey: MutableMap<String, String> = mutableMapOf() // key: "sessionId:videoId"

    companion object {
        private const val TAG = "AZT8000-PlayerAnalytics"
        private const val POLL_INTERVAL_MS = 60_000L
        private const val AD_CHECK_INTERVAL_MS = 10_000L
        private const val DURATION_QUICK_TRIES = 6
        private const val DURATION_QUICK_DELAY_MS = 100L
        private const val POSITION_CHECK_MS = 200L
        private const val POSITION_WAIT_MAX_MS = 5000L
        private const val VIDEO_VIEW_POSITION_THRESHOLD_MS = 1500L  // 1.5s threshold
        private const val AWAIT_CHECK_MS = 500L
        // 80000 ms.
        private const val AWAIT_MAX_MS = 8 * 10_000L // 80s
        private const val MIN_DELAY_BETWEEN_READY_AND_VIEW_MS = 300L  // Force delay after player_ready
        // Constantes de validación de duración
        private const val MIN_VALID_CONTENT_DURATION_MS = 10_000L // 10 segundos mínimo para considerar duración válida
        private const val MAX_REASONABLE_DURATION_MS = 4 * 60 * 60 * 1000L // 4 horas máximo
    }

    /**
     * Vincula los proveedores de contexto y posición. Debe llamarse desde onViewCreated o equivalente.
     * Idempotente; puede llamarse múltiples veces sin efectos adversos.
     *
     * Antes de adjuntar nuevos proveedores, emite los hitos de progreso pendientes
     * del video anterior si era VOD.
     *
     * @param videoContextProvider Proveedor de contexto de video
     * @param positionProvider Proveedor de posición y estado del reproductor
     */
    fun attach(
        videoContextProvider: VideoContextProvider,
        positionProvider: PositionProvider
    ) {
        // Emitir los hitos pendientes del video anterior antes de cambiar a nuevo video
        try {
            // This has to run before the providers are replaced, because it reads the old video's
            // type, position and duration. Any failure is swallowed so that attaching still goes
            // ahead.
            if (this.contextProvider?.contentType == "vod") {
                ensureFinalVodProgress(spaced = false)
            }
        } catch (_: Throwable) {}

        this.contextProvider = videoContextProvider
        this.positionProvider = positionProvider
        Log.d(TAG, "attach: videoId=${videoContextProvider.videoId} type=${videoContextProvider.contentType} title=${videoContextProvider.videoTitle}")
        // resetState runs after the new providers are set. It clears the flags, the milestone
        // index and the duration cache, so the next onReady emits player_ready again for the new
        // video.
        resetState()
    }

    /**
     * Desvincula los proveedores y cancela los jobs. Debe llamarse desde onDestroyView.
     * Deja el motor listo para volver a adjuntar.
     */
    fun detach() {
        Log.d(TAG, "detach")

        // Emitir los hitos pendientes antes de desadjuntar proveedores
        try {
            if (contextProvider?.contentType == "vod") {
                ensureFinalVodProgress(spaced = false)
            }
        } catch (_: Throwable) {}

        stopVodProgressPolling()
        stopLiveTick()
        cancelJob(fallbackVideoViewJob)
        cancelJob(awaitContentJob)
        fallbackVideoViewJob = null
        awaitContentJob = null
        this.contextProvider = null
        this.positionProvider = null
    }

    /**
     * Cierra el motor y libera todos los recursos. Debe llamarse si ya no se reutilizará.
     */
    fun shutdown() {
        Log.d(TAG, "shutdown")
        // A failure in detach is swallowed so the owned scope is still cancelled.
        try { detach() } catch (_: Throwable) {}
        // A scope passed in from outside is never cancelled here. Its owner has to cancel it.
        if (ownsScope) supervisorJob?.cancel()
    }

    // -------- API compatible con código existente (sin cambiar la app) --------

    /**
     * Llamado cuando el reproductor está listo.
     * Primera vez: envía player_ready y detiene el timer en vivo. Subsecuentes: se ignoran.
     */
    fun onReady() {
        // Only the first onReady after attach or resetState emits player_ready. Later calls are
        // ignored.
        if (!isFirstReady) {
            Log.d(TAG, "onReady: ignored (already handled)")
            return
        }

        Log.d(TAG, "onReady: emitting PlayerReady immediately")
        emitPlayerReady()

        // Mark that PlayerReady has been sent
        isFirstReady = false

        // The live timer is stopped here. It is restarted by onPlay or by the video_views
        // emission.
        stopLiveTick()

        Log.d(TAG, "onReady: video_views will be deferred to 1.5s of content playback (after all prerolls)")
    }

    /**
     * Llamado cuando el reproductor comienza a reproducir.
     * Post-prerolls: inicia progreso VOD, timer en vivo u ordena el await job para video_views.
     */
    fun onPlay() {
        Log.d(TAG, "onPlay: hasSentVideoView=$hasSentVideoView pendingVideoView=$pendingVideoView contentType=${contextProvider?.contentType}")
        // Until video_views is sent, play only arms the await job. Progress and live tracking
        // start from that job.
        if (!hasSentVideoView) {
            pendingVideoView = true
            // Re-arrancar el await job si no está activo
            val job = awaitContentJob
            if (job?.isActive != true) {
                Log.d(TAG, "onPlay: (re)starting VideoView await job - will emit at 1.5s of content playback (after all prerolls)")
                startAwaitContentJob()
            } else {
                Log.d(TAG, "onPlay: VideoView await job already active")
            }
        } else {
            // Ya se envió video_views (reanudación). Reanudar progreso / timers según el tipo actual.
            val type = contextProvider?.contentType
            // On resume, polling or the timer restarts only for "vod" or "live". Any other type
            // starts neither.
            when (type) {
                "vod" -> {
                    Log.d(TAG, "onPlay: startVodProgressPolling (video_views already sent)")
                    startVodProgressPolling()
                }
                "live" -> {
                    Log.d(TAG, "onPlay: startLiveTick (video_views already sent)")
                    startLiveTick()
                }
            }
        }
        cancelJob(fallbackVideoViewJob)
        fallbackVideoViewJob = null
    }

    /**
     * Llamado cuando el reproductor se pausa.
     * Detiene progreso VOD y timer en vivo.
     */
    fun onPause() {
        Log.d(TAG, "onPause: stop progress & live tick")
        stopVodProgressPolling()
        stopLiveTick()
    }

    /**
     * Llamado cuando el reproductor llega al final.
     * Emite los hitos de progreso pendientes y detiene todos los timers.
     */
    fun onEnd() {
        Log.d(TAG, "onEnd: finalize VOD progress and stop timers")
        val provider = contextProvider
        if (provider != null) {
            val type = provider.contentType
            if (type == "vod") ensureFinalVodProgress()
        }
        stopVodProgressPolling()
        stopLiveTick()
    }

    /**
     * Llamado cuando un evento de anuncio comienza o se carga.
     * Si video_views aún no se ha enviado, ordena el await job para aplazarlo hasta después de los prerolls.
     */
    fun onAdEventStartedOrLoaded() {
        Log.d(TAG, "onAdEventStartedOrLoaded: hasSentVideoView=$hasSentVideoView")
        // An ad before video_views marks it pending and arms the await job. That job waits out the
        // ad, so preroll time is not counted.
        if (!hasSentVideoView) {
            pendingVideoView = true
            Log.d(TAG, "adEvent: queuing VideoView until content starts (avoid preroll duration)")
            startAwaitContentJob()
        }
        cancelJob(fallbackVideoViewJob)
        fallbackVideoViewJob = null
    }

    /**
     * Llamado cuando el usuario busca (seek).
     * Actualmente sin acción; reservado.
     */
    fun onSeek() {
        Log.d(TAG, "onSeek: noop (reserved)")
    }

    /**
     * Resetea todo el estado interno. Cancela todos los jobs y limpia el estado.
     * Se llama automáticamente desde attach cuando se establecen nuevos proveedores.
     */
    fun resetState() {
        Log.d(TAG, "resetState")
        isFirstReady = true
        hasSentVideoView = false
        pendingVideoView = false
        // Clearing the flag stops an old polling loop at its next check.
        progressPollingActive = false // Deshabilitar polling anterior
        progressIndex = 0
        playbackSessionId = null
        currentVideoStartTime = null
        playerReadyTimestamp = 0L  // Reset player_ready timestamp
        stopVodProgressPolling()
        stopLiveTick()
        cancelJob(fallbackVideoViewJob)
        cancelJob(awaitContentJob)
        fallbackVideoViewJob = null
        awaitContentJob = null
        lastReadyDurationByKey.clear()
    }

    /**
     * Claims under progressLock, so the polling and catch-up coroutines never emit the same
     * milestone twice. It returns null once all of 25, 50 and 95 are claimed, or when pct is below
     * the next one. A NaN pct fails the comparison and claims nothing. With atEnd true the next
     * milestone is claimed whatever pct is. Example: pct 60 claims 25, then 50, then returns null
     * at 95.
     */
    private fun claimNextMilestone(atEnd: Boolean, pct: Double): Int? = synchronized(progressLock) {
        val candidate = progressMilestones.getOrNull(progressIndex) ?: return null
        if (!atEnd && !(pct >= candidate)) return null
        progressIndex += 1
        candidate
    }

    // ----------------- Internos -----------------

    /**
     * Inicia el sondeo periódico de la posición VOD para emitir eventos de progreso.
     */
    internal fun startVodProgressPolling() {
        // Only VOD content is polled.
        if (contextProvider?.contentType != "vod") return

        // Capturar videoId actual para detectar zombies (polling de videos anteriores)
        val expectedVideoId = contextProvider?.videoId
        if (expectedVideoId == null) {
            Log.w(TAG, "startVodProgressPolling: videoId is null, cannot start VOD progress")
            return
        }

        progressPollingActive = true  // Rehabilitar polling
        Log.d(TAG, "startVodProgressPolling: started for videoId=$expectedVideoId")
        cancelJob(vodProgressJob)
        vodProgressJob = scope.launch {
            // Clearing progressPollingActive also ends the loop at its next check, even if the job
            // is not cancelled.
            while (isActive && progressPollingActive) {
                // DOBLE VERIFICACIÓN: Asegurar que el videoId no cambió (previene zombies)
                val currentVideoId = contextProvider?.videoId
                // A changed videoId ends the loop, so polling for one video never emits for
                // another.
                if (currentVideoId != expectedVideoId) {
                    Log.w(TAG, "vodProgress: ZOMBIE DETECTED! Video changed from $expectedVideoId to $currentVideoId. Stopping progress polling.")
                    break
                }
                sendProgressIfNeeded(expectedVideoId)
                delay(1_000L) // Chequear cada segundo
            }
            Log.d(TAG, "vodProgress: polling loop ended for videoId=$expectedVideoId")
        }
    }

    /**
     * Detiene el sondeo de progreso VOD.
     */
    private fun stopVodProgressPolling() {
        progressPollingActive = false
        Log.d(TAG, "stopVodProgressPolling: stopped")
        cancelJob(vodProgressJob)
        vodProgressJob = null
    }

    /**
     * Revisa si la posición ha alcanzado algún hito y emite evento si corresponde.
     * @param expectedVideoId ID del video esperado (para prevenir zombies)
     */
    private fun sendProgressIfNeeded(expectedVideoId: String) {
        // DOBLE VERIFICACIÓN: Asegurar que el videoId no cambió
        val currentVideoId = contextProvider?.videoId
        if (currentVideoId != expectedVideoId) {
            Log.w(TAG, "vodPoll: ZOMBIE DETECTED in sendProgress! Expected $expectedVideoId but found $currentVideoId. Skipping.")
            return
        }

        if (positionProvider?.isAdPlaying() == true) {
            Log.d(TAG, "vodPoll: in ad/preroll, skipping progress check for videoId=$expectedVideoId")
            return
        }
        // With no position this tick is skipped, and polling continues.
        val pos = positionProvider?.getPositionMs() ?: return

        // Intentar obtener duración desde el reproductor primero
        var dur = positionProvider?.getDurationMs() ?: 0L

        // Si no hay duración disponible desde el reproductor,
        // usar la duración almacenada para la sesión y el video actuales
        if (dur <= 0L) {
            // If player_ready never set a session, the current SessionProvider id is used to build
            // the cache key.
            val sid = playbackSessionId ?: com.lannolor.azteca.analytics.core.AnalyticsLocator.sessionProvider.sessionId
            val contentVideoId = contextProvider?.videoId
            if (contentVideoId != null) {
                val key = "$sid:$contentVideoId"
                // A stored value that does not parse as a number counts as 0.
                val storedDur = lastReadyDurationByKey[key]?.toLongOrNull() ?: 0L
                if (storedDur > 0L) {
                    dur = storedDur
                }
            }
        }

        if (dur <= 0L) return
        // Once every milestone is claimed, polling does nothing more.
        if (progressIndex >= progressMilestones.size) return

        // Example: position 30000 and duration 120000 give 25.0.
        val pct = (pos.toDouble() / dur.toDouble()) * 100.0
        Log.d(TAG, "vodPoll: posMs=$pos durMs=$dur pct=$pct nextMilestone=${progressMilestones.getOrNull(progressIndex)} videoId=$expectedVideoId")

        // Emisión con mayor control para evitar eventos muy próximos en el tiempo
        scope.launch {
            try {
                var spacingMs = 0L
                while (progressIndex < progressMilestones.size) {
                    // CRÍTICO: Verificar de nuevo ANTES de emitir para prevenir race conditions
                    val verifyVideoId = contextProvider?.videoId
                    if (verifyVideoId != expectedVideoId) {
                        Log.w(TAG, "vodProgress: ZOMBIE DETECTED before milestone emission! Expected $expectedVideoId but found $verifyVideoId. Stopping.")
                        break
                    }

                    // Asegurar separación mínima entre eventos para evitar rate limiting
                    if (spacingMs > 0) {
                        Log.d(TAG, "vodProgress: spacing milestone by ${spacingMs}ms (avoiding rate limit)")
                        delay(spacingMs)
                    }

                    val claimed = claimNextMilestone(atEnd = false, pct = pct) ?: break
                    Log.d(TAG, "vodProgress: emit milestone=$claimed videoId=$expectedVideoId")
                    emitVodProgress(claimed)

                    // Programar siguiente evento con separación si todavía cumple el umbral
                    val nextMilestone = progressMilestones.getOrNull(progressIndex)
                    // A 150 ms gap is kept between milestones emitted in one pass. Example: pct 97
                    // emits 25, waits 150 ms, emits 50, waits 150 ms, then emits 95.
                    spacingMs = if (nextMilestone != null && pct >= nextMilestone) 150L else 0L
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "vodProgress: error emitiendo milestones; deteniendo loop sin crashear", e)
            }
        }
    }

    /**
     * Inicia el ticker de audiencia en vivo.
     * Acumula tiempo de reproducción en incrementos de bucketMinutes (pausa durante ads).
     */
    internal fun startLiveTick() {
        // Verificar que el contenido sea en vivo, no emitir para VODs
        val contentType = contextProvider?.contentType
        if (contentType != "live") {
            Log.d(TAG, "startLiveTick: not live content, skipping")
            return
        }

        // Evitar iniciar otro job si ya está activo (por ejemplo, retorno desde fondo a mitad de bucket)
        if (liveTickJob?.isActive == true) {
            Log.d(TAG, "startLiveTick: already active; skip restart")
            return
        }

        // Capturar videoId para detectar zombies
        val expectedVideoId = contextProvider?.videoId
        if (expectedVideoId == null) {
            Log.w(TAG, "startLiveTick: videoId is null, cannot start live tick")
            return
        }

        Log.d(TAG, "startLiveTick: starting live watch count timer for videoId=$expectedVideoId (bucket=${bucketMinutes}min)")
        cancelJob(liveTickJob)

        liveTickJob = scope.launch {
            try {
                runLiveTickLoop(expectedVideoId)
            } catch (e: Exception) {
                Log.e(TAG, "startLiveTick: exception in live tick loop", e)
            }
        }

        // Verificación diferida para asegurar que el job se activó correctamente
        scope.launch {
            delay(100)
            if (liveTickJob?.isActive == true) {
                Log.d(TAG, "startLiveTick: live tick job confirmed active for videoId=$expectedVideoId")
            } else {
                Log.e(TAG, "startLiveTick: live tick job failed to start!")
            }
        }
    }

    /**
     * Accumulates playback time until bucketMinutes are reached, pausing during ads.
     * Handles zombie detection on every emission and pause cycle.
     *
     * @param expectedVideoId Original video id to guard against player rebinds
     */
    private suspend fun runLiveTickLoop(expectedVideoId: String) {
        Log.d(TAG, "runLiveTickLoop: entering loop for videoId=$expectedVideoId, checking for preroll...")

        // Wait for content to start (pause timer during prerolls)
        var prerollWaitChecks = 0
        // Waits in 500 ms steps for as long as an ad is playing, with no upper bound. It returns
        // if the videoId changes.
        while (coroutineContext.isActive && positionProvider?.isAdPlaying() == true) {
            val currentVideoId = contextProvider?.videoId
            if (currentVideoId != expectedVideoId) {
                Log.w(TAG, "liveTick: ZOMBIE DETECTED during preroll wait! Video changed from $expectedVideoId to $currentVideoId. Stopping loop.")
                return
            }
            prerollWaitChecks++
            if (prerollWaitChecks % 10 == 0) {
                // Logs every 10 checks. Example: 20 checks prints 10000ms.
                Log.d(TAG, "liveTick: still waiting for preroll to finish (${prerollWaitChecks * 500}ms)")
            }
            delay(500)
        }

        if (!coroutineContext.isActive) {
            Log.w(TAG, "liveTick: job cancelled while waiting for preroll")
            return
        }

        // Start accumulating time (bucket length in milliseconds)
        val accumulatedMsNeeded = bucketMinutes * 60_000L
        Log.d(TAG, "liveTick: content playing, starting timer (bucket=${bucketMinutes}min = ${accumulatedMsNeeded}ms)")

        var totalBucketsEmitted = 0
        while (true) {
            if (!coroutineContext.isActive) {
                Log.d(TAG, "liveTick: loop ended for videoId=$expectedVideoId (emitted $totalBucketsEmitted buckets)")
                return
            }

            val currentVideoIdBeforeBucket = contextProvider?.videoId
            if (currentVideoIdBeforeBucket != expectedVideoId) {
                Log.w(TAG, "liveTick: ZOMBIE DETECTED at bucket start! Video changed from $expectedVideoId to $currentVideoIdBeforeBucket. Stopping loop (emitted $totalBucketsEmitted buckets).")
                return
            }

            // Used only for the log. Ad pauses are included, so elapsedSec can be larger than the
            // bucket length.
            val bucketStartedAt = System.currentTimeMillis()
            Log.d(TAG, "liveTick: bucket #${totalBucketsEmitted + 1} started for videoId=$expectedVideoId")

            // Accumulate time; chunks that overlap an ad are not counted
            var accumulatedMs = 0L
            while (accumulatedMs < accumulatedMsNeeded && coroutineContext.isActive) {
                // Time is counted in chunks of at most 60 s. Example: bucketMinutes 5 gives needed
                // 300000 ms, which is five 60000 ms chunks.
                val chunkMs = minOf(60_000L, accumulatedMsNeeded - accumulatedMs)
                delay(chunkMs)

                if (!coroutineContext.isActive) {
                    Log.w(TAG, "liveTick: job cancelled during bucket accumulation")
                    return
                }

                val currentVideoId = contextProvider?.videoId
                if (currentVideoId != expectedVideoId) {
                    Log.w(TAG, "liveTick: ZOMBIE DETECTED during accumulation! Video changed from $expectedVideoId to $currentVideoId. Stopping loop.")
                    return
                }

                // Pause timer while an ad is playing (handled per-chunk)
                if (positionProvider?.isAdPlaying() == true) {
                    Log.d(TAG, "liveTick: ad detected, pausing timer at ${accumulatedMs/60000.0}/$bucketMinutes min")
                    var adPauseMs = 0L
                    while (coroutineContext.isActive && positionProvider?.isAdPlaying() == true) {
                        val adCheckVideoId = contextProvider?.videoId
                        if (adCheckVideoId != expectedVideoId) {
                            Log.w(TAG, "liveTick: ZOMBIE DETECTED during ad wait! Video changed from $expectedVideoId to $adCheckVideoId. Stopping loop.")
                            return
                        }
                        adPauseMs += AD_CHECK_INTERVAL_MS
                        delay(AD_CHECK_INTERVAL_MS)
                    }

                    if (!coroutineContext.isActive) {
                        Log.w(TAG, "liveTick: job cancelled during ad wait")
                        return
                    }

                    Log.d(TAG, "liveTick: ad ended after ${adPauseMs/1000}s, resuming timer")
                    continue
                }

                accumulatedMs += chunkMs

                // With 60 s chunks this holds after every chunk, so progress is logged once per
                // minute.
                if (accumulatedMs % 60_000L < chunkMs && accumulatedMs > 0) {
                    val mins = accumulatedMs / 60_000L
                    Log.d(TAG, "liveTick: progress ${mins}/${bucketMinutes} min (videoId=$expectedVideoId)")
                }
            }

            // After cancellation, `continue` goes back to the check at the top of the loop, which
            // returns.
            if (!coroutineContext.isActive) {
                Log.w(TAG, "liveTick: job cancelled before emitting bucket #${totalBucketsEmitted + 1}")
                continue
            }

            val finalVideoIdCheck = contextProvider?.videoId
            if (finalVideoIdCheck != expectedVideoId) {
                Log.w(TAG, "liveTick: ZOMBIE DETECTED before emission! Video changed from $expectedVideoId to $finalVideoIdCheck. Stopping loop WITHOUT emitting bucket #${totalBucketsEmitted + 1}.")
                return
            }

            totalBucketsEmitted += 1
            // Minutes are cumulative across buckets. Example: with a 5-minute bucket, the third
            // emission reports 15.
            val totalMinutes = bucketMinutes * totalBucketsEmitted
            val elapsedSec = (System.currentTimeMillis() - bucketStartedAt) / 1000

            Log.d(TAG, "liveTick: bucket #$totalBucketsEmitted completed in ${elapsedSec}s => totalMinutes=$totalMinutes videoId=$expectedVideoId")

            // A failed emission is logged and the loop goes on. The bucket still counts, so the
            // next report includes its minutes.
            try {
                emitLiveWatchCount(totalMinutes)
                Log.d(TAG, "liveTick: event emitted successfully for videoId=$expectedVideoId")
            } catch (e: Exception) {
                Log.e(TAG, "liveTick: failed to emit event for videoId=$expectedVideoId", e)
            }
        }
    }

    /**
     * Detiene el ticker de audiencia en vivo.
     */
    private fun stopLiveTick() {
        Log.d(TAG, "stopLiveTick: stopping live tick")
        val wasActive = liveTickJob?.isActive == true
        cancelJob(liveTickJob)
        liveTickJob = null
        if (wasActive) {
            Log.d(TAG, "stopLiveTick: live tick job cancelled")
        } else {
            Log.d(TAG, "stopLiveTick: job was not active")
        }
    }

    /**
     * Cancela de forma segura un job de coroutine.
     */
    private fun cancelJob(job: Job?) { if (job != null) job.cancel() }

    /**
     * Emite evento de player_ready. Solo en el primer onReady tras attach/resetState.
     * Recupera duración desde la fuente del reproductor si está disponible.
     */
    private fun emitPlayerReady() {
        val sessionId = com.lannolor.azteca.analytics.core.AnalyticsLocator.sessionProvider.sessionId
        // Set before the early return below, so later events share this session id.
        this.playbackSessionId = sessionId // CRÍTICO: Establecer inmediatamente para los eventos siguientes

        // If there is no videoId, nothing is emitted and playerReadyTimestamp stays 0. Since
        // onReady still clears isFirstReady, video_views cannot be emitted for this attach.
        val videoId = contextProvider?.videoId ?: return
        val key = "${sessionId}:$videoId"

        // CRITICAL: Calculate and store video start time exactly once
        currentVideoStartTime = roundToHalfHour(System.currentTimeMillis())
        // CRITICAL: Record timestamp when player_ready is sent (enforce order)
        playerReadyTimestamp = System.currentTimeMillis()

        Log.d(TAG, "emit PlayerReady: videoId=$videoId title=${contextProvider?.videoTitle} contentType=${contextProvider?.contentType} session=$sessionId videoStartTime=$currentVideoStartTime timestamp=$playerReadyTimestamp")

        val evt = PlayerReadyEvent(System.currentTimeMillis(), sessionId)
        evt.contentType = contextProvider?.contentType
        evt.videoId = videoId
        evt.videoTitle = contextProvider?.videoTitle
        evt.playlistTitle = contextProvider?.playlistTitle

        // CRITICAL: Set videoStartTime for PlayerReady
        evt.videoStartTime = currentVideoStartTime

        val dur = fetchDurationMs()
        if (dur > 0L) {
            evt.videoDuration = dur.toString()
            Log.d(TAG, "PlayerReady: duration=${dur / 1000}s")
        } else {
            Log.w(TAG, "PlayerReady: duration unavailable (will rely on later events or defaults)")
        }

        evt.androidPhoneAdid = AnalyticsLocator.sessionProvider.adid
        evt.IM = AnalyticsLocator.sessionProvider.im
        evt.countryCode = AnalyticsLocator.sessionProvider.countryCode
        evt.channel = contextProvider?.channel
        evt.section = contextProvider?.section
        evt.program = contextProvider?.program
        // Cachear la duración para reutilizarla en los eventos siguientes
        if (evt.videoDuration != null && evt.videoDuration!!.isNotBlank() && evt.videoDuration != "0") {
            lastReadyDurationByKey[key] = evt.videoDuration!!
        }

        evt.isRestricted = contextProvider?.isRestricted

        AnalyticsLocator.agent.emit(evt)
    }

    /**
     * Emits video_views event ONLY after player_ready (enforce order).
     * Uses stored videoStartTime from PlayerReady.
     * Includes videoDuration, using cached duration from PlayerReady if available.
     * ENFORCES: player_ready must be sent first (validated by playerReadyTimestamp)
     * [vodBufferWaited] tells that the caller already waited out the VOD buffer.
     */
    internal fun emitVideoView(vodBufferWaited: Boolean = false) {
        // CRITICAL: Validate player_ready was sent first
        if (playerReadyTimestamp == 0L) {
            Log.e(TAG, "❌ CRITICAL ERROR: Attempting to emit video_views BEFORE player_ready! This violates ordering rules. Aborting video_views emission.")
            return
        }

        // Usar la sesión de player_ready; si falta, la del SessionProvider
        val sid = playbackSessionId ?: com.lannolor.azteca.analytics.core.AnalyticsLocator.sessionProvider.sessionId
        if (playbackSessionId == null) {
            playbackSessionId = sid
        }

        val videoId = contextProvider?.videoId ?: return
        val key = "${sid}:$videoId"
        val contentType = contextProvider?.contentType

        // ADDITIONAL SAFETY: Ensure minimum time has passed since player_ready.
        val timeSincePlayerReady = System.currentTimeMillis() - playerReadyTimestamp
        if (timeSincePlayerReady < MIN_DELAY_BETWEEN_READY_AND_VIEW_MS) {
            val remainingDelay = MIN_DELAY_BETWEEN_READY_AND_VIEW_MS - timeSincePlayerReady
            Log.d(TAG, "VideoView: enforcing minimum ${MIN_DELAY_BETWEEN_READY_AND_VIEW_MS}ms delay after player_ready (waiting additional ${remainingDelay}ms)")
            Thread.sleep(remainingDelay)
        }

        Log.d(TAG, "emit VideoView: videoId=$videoId contentType=$contentType (${timeSincePlayerReady + (if (timeSincePlayerReady < MIN_DELAY_BETWEEN_READY_AND_VIEW_MS) MIN_DELAY_BETWEEN_READY_AND_VIEW_MS - timeSincePlayerReady else 0L)}ms after player_ready)")

        // SAFETY: VOD content gets an additional buffer before video_views
        if (contentType?.lowercase() == "vod" && !vodBufferWaited) {
            Log.d(TAG, "VideoView: adding 250ms delay for VOD content")
            Thread.sleep(250)  // 250ms delay for VOD specifically
        }

        val evt = VideoViewEvent(System.currentTimeMillis(), sid)
        evt.contentType = contentType
        evt.videoId = videoId
        evt.videoTitle = contextProvider?.videoTitle
        evt.playlistTitle = contextProvider?.playlistTitle

        // CRITICAL: Use the video start time stored from PlayerReady
        // This ensures all events in the same video session have the same videoStartTime
        evt.videoStartTime = currentVideoStartTime
        if (evt.videoStartTime == null) {
            Log.w(TAG, "VideoView: videoStartTime not set, calculating fallback")
            evt.videoStartTime = roundToHalfHour(System.currentTimeMillis())
        }

        // Reutilizamos la duración cacheada desde PlayerReady cuando esté disponible para que
        // todos los eventos del video lleven el mismo valor.
        val cachedDur = lastReadyDurationByKey[key]
        // The player_ready duration is reused if present. Otherwise a freshly fetched one is
        // cached, so later progress events carry the same value.
        if (cachedDur != null && cachedDur.isNotBlank() && cachedDur != "0") {
            evt.videoDuration = cachedDur
            Log.d(TAG, "VideoView: using cached duration=${cachedDur.toLongOrNull()?.div(1000)}s")
        } else {
            val dur = fetchDurationMs()
            if (dur > 0L) {
                val durStr = dur.toString()
                evt.videoDuration = durStr
                lastReadyDurationByKey[key] = durStr
                Log.d(TAG, "VideoView: fresh duration=${dur / 1000}s")
            } else {
                // Duración no disponible
                Log.w(TAG, "VideoView: duration not available (will rely on defaults)")
            }
        }

        evt.androidPhoneAdid = AnalyticsLocator.sessionProvider.adid
        evt.IM = AnalyticsLocator.sessionProvider.im
        evt.countryCode = AnalyticsLocator.sessionProvider.countryCode
        evt.channel = contextProvider?.channel
        evt.section = contextProvider?.section
        evt.program = contextProvider?.program
        evt.isRestricted = contextProvider?.isRestricted

        AnalyticsLocator.agent.emit(evt)
    }

    /**
     * Emite evento de progreso VOD.
     * @param pct Porcentaje de progreso (0-100). El 100 real se reemplaza por 95.
     */
    private fun emitVodProgress(pct: Int) {
        val sid = playbackSessionId ?: com.lannolor.azteca.analytics.core.AnalyticsLocator.sessionProvider.sessionId
        if (playbackSessionId == null) playbackSessionId = sid
        val videoId = contextProvider?.videoId ?: return

        val key = "${sid}:$videoId"
        // A value of 100 is reported as 95.
        val safePct = if (pct == 100) 95 else pct

        Log.d(TAG, "emit VodProgress: pct=$safePct videoId=$videoId session=$sid")

        val evt = VodProgressEvent(safePct.toString(), System.currentTimeMillis(), sid)
        evt.contentType = "vod"
        evt.videoId = videoId
        evt.videoTitle = contextProvider?.videoTitle
        evt.playlistTitle = contextProvider?.playlistTitle

        // CRITICAL: Use the video start time stored from PlayerReady
        // This ensures all events in the same video session have the same videoStartTime
        evt.videoStartTime = currentVideoStartTime
        if (evt.videoStartTime == null) {
            Log.w(TAG, "VodProgress: videoStartTime not set, calculating fallback")
            evt.videoStartTime = roundToHalfHour(System.currentTimeMillis())
        }

        val cachedDur = lastReadyDurationByKey[key]
        if (cachedDur != null && cachedDur.isNotBlank() && cachedDur != "0") {
            evt.videoDuration = cachedDur
        } else {
            val dur = fetchDurationMs()
            if (dur > 0L) {
                val durStr = dur.toString()
                evt.videoDuration = durStr
                lastReadyDurationByKey[key] = durStr
            }
        }

        evt.androidPhoneAdid = AnalyticsLocator.sessionProvider.adid
        evt.IM = AnalyticsLocator.sessionProvider.im
        evt.countryCode = AnalyticsLocator.sessionProvider.countryCode
        evt.channel = contextProvider?.channel
        evt.section = contextProvider?.section
        evt.program = contextProvider?.program
        evt.isRestricted = contextProvider?.isRestricted

        AnalyticsLocator.agent.emit(evt)
    }

    /**
     * Emite evento de conteo de audiencia en vivo.
     * @param minutes Minutos acumulados de visualización
     */
    private fun emitLiveWatchCount(minutes: Int) {
        val sid = playbackSessionId ?: com.lannolor.azteca.analytics.core.AnalyticsLocator.sessionProvider.sessionId
        if (playbackSessionId == null) playbackSessionId = sid
        val videoId = contextProvider?.videoId ?: return

        Log.d(TAG, "emit LiveWatchCount: minutes=$minutes videoId=$videoId session=$sid")

        val evt = LiveWatchCountEvent(minutes.toString(), System.currentTimeMillis(), sid)
        evt.contentType = "live"
        evt.videoId = videoId
        evt.videoTitle = contextProvider?.videoTitle
        evt.playlistTitle = contextProvider?.playlistTitle

        // CRITICAL: Use the video start time stored from PlayerReady
        // This ensures all events in the same video session have the same videoStartTime
        evt.videoStartTime = currentVideoStartTime
        if (evt.videoStartTime == null) {
            Log.w(TAG, "LiveWatchCount: videoStartTime not set, calculating fallback")
            evt.videoStartTime = roundToHalfHour(System.currentTimeMillis())
        }

        evt.androidPhoneAdid = AnalyticsLocator.sessionProvider.adid
        evt.IM = AnalyticsLocator.sessionProvider.im
        evt.countryCode = AnalyticsLocator.sessionProvider.countryCode
        evt.channel = contextProvider?.channel
        evt.section = contextProvider?.section
        evt.program = contextProvider?.program
        evt.isRestricted = contextProvider?.isRestricted

        AnalyticsLocator.agent.emit(evt)
    }

    /**
     * Obtiene la duración del contenido en milisegundos.
     * Solo válida para VOD. Verifica que no estemos en preroll.
     * Valida que la duración esté en un rango válido (10s - 4h).
     * @return Duración en ms o 0 si no disponible
     */
    private fun fetchDurationMs(): Long {
        val t = contextProvider?.contentType?.lowercase()
        // Every non-VOD type gets 0, so live events never carry a duration.
        if (t != "vod") return 0L

        // Intentar usar la duración del VideoContextProvider primero
        val providedDur = contextProvider?.contentDurationMs
        // The accepted range is 10000..14400000 ms. A provided duration outside it falls back to
        // the player.
        if (providedDur != null && providedDur in MIN_VALID_CONTENT_DURATION_MS..MAX_REASONABLE_DURATION_MS) {
            return providedDur
        }

        // Si contextProvider no tiene duración válida, intentar obtenerla del positionProvider
        // Pero verificar que no estemos en preroll
        if (positionProvider?.isAdPlaying() == true) {
            // Durante preroll, no obtener duración del reproductor porque puede ser de la preroll
            Log.d(TAG, "fetchDurationMs: skipping due to preroll/ad in progress")
            return 0L
        }

        val dur = positionProvider?.getDurationMs() ?: 0L
        // Validar que la duración esté en un rango razonable
        return if (dur in MIN_VALID_CONTENT_DURATION_MS..MAX_REASONABLE_DURATION_MS) dur else 0L
    }

    /**
     * Inicia el job para aplazar video_views hasta que comience el contenido real (después de todos los prerolls).
     * Se llama desde onPlay y onAdEventStartedOrLoaded.
     */
    private fun startAwaitContentJob() {
        if (awaitContentJob?.isActive == true) {
            Log.d(TAG, "awaitContent: job already active, skipping")
            return
        }
        val expectedVideoId = contextProvider?.videoId
        if (expectedVideoId == null) {
            Log.w(TAG, "awaitContent: videoId is null, cannot start await job")
            return
        }
        awaitContentJob = scope.launch { awaitContentForVideoView(expectedVideoId) }
    }

    /**
     * Espera el inicio del contenido y emite video_views después de los prerolls.
     * Verifica tres condiciones en orden:
     * 1. El videoId sigue siendo el mismo (evita zombie si el usuario cambia de reel).
     * 2. No hay preroll/ad reproduciéndose actualmente.
     * 3. Posición >= 1500ms.
     * @param videoIdSnapshot ID del video capturado al inicio del job (para detectar zombies)
     */
    private suspend fun awaitContentForVideoView(videoIdSnapshot: String) {
        var waited = 0L

        // Gives up after 80000 ms, checking every 500 ms, which is at most 160 checks.
        while (coroutineContext.isActive && waited < AWAIT_MAX_MS) {
            val currentVideoId = contextProvider?.videoId

            // Condición 1: Detectar cambio de reel / video zombie
            if (currentVideoId != videoIdSnapshot) {
                Log.w(TAG, "awaitContent: ZOMBIE DETECTED! Expected $videoIdSnapshot but found $currentVideoId. Aborting video_view emission.")
                return
            }

            // Condición 2: Verificar si hay preroll/ad activo
            val isAdPlaying = positionProvider?.isAdPlaying() ?: false
            if (isAdPlaying) {
                Log.v(TAG, "awaitContent: waiting for preroll/ad to finish for videoId=$videoIdSnapshot (${waited}ms elapsed)")
                delay(AWAIT_CHECK_MS)
                waited += AWAIT_CHECK_MS
                continue  // Reiniciar el ciclo, no emitir video_views durante preroll
            }

            // Condición 3: Verificar si estamos en la posición correcta
            val pos = positionProvider?.getPositionMs() ?: 0L

            // video_views waits until content position reaches 1500 ms with no ad playing.
            if (pos >= VIDEO_VIEW_POSITION_THRESHOLD_MS) {
                val playbackType = contextProvider?.contentType?.lowercase()
                if (playbackType == "vod" || playbackType == "live") {
                    // If video_views was already sent, or is no longer pending, the job ends at
                    // the return below without emitting.
                    if (!hasSentVideoView && pendingVideoView) {
                        // CRITICAL: Ensure player_ready was sent first
                        if (playerReadyTimestamp == 0L) {
                            Log.e(TAG, "❌ awaitContent: ERROR - player_ready MUST be sent before video_views! Aborting.")
                            return
                        }

                        // Wait out the gap after player_ready and the VOD buffer without blocking the thread
                        val sinceReady = System.currentTimeMillis() - playerReadyTimestamp
                        if (sinceReady < MIN_DELAY_BETWEEN_READY_AND_VIEW_MS) delay(MIN_DELAY_BETWEEN_READY_AND_VIEW_MS - sinceReady)
                        if (playbackType == "vod") delay(250)

                        // SAFETY: Final check for ad state at moment of emission
                        if (positionProvider?.isAdPlaying() == true) {
                            Log.w(TAG, "awaitContent: ad detected in final check, not emitting (videoId=$videoIdSnapshot)")
                            // This wait does not add to `waited`, so repeated final-check ads do
                            // not count toward the timeout.
                            delay(AWAIT_CHECK_MS)
                            continue
                        }

                        // Verificación final de video (evitar zombie en ventana de emisión)
                        val finalVideoId = contextProvider?.videoId
                        if (finalVideoId != videoIdSnapshot) {
                            Log.w(TAG, "awaitContent: ZOMBIE DETECTED in final emit! Expected $videoIdSnapshot but found $finalVideoId. Aborting.")
                            return
                        }

                        Log.i(TAG, "awaitContent: emitting VideoView after verifications (player_ready sent, no ads, videoId=$videoIdSnapshot)")
                        emitVideoView(vodBufferWaited = playbackType == "vod")
                        // The flags are set only after emitVideoView returns.
                        hasSentVideoView = true
                        pendingVideoView = false

                        // Ahora que video_views fue enviado, activar progreso/timer
                        if (playbackType == "vod") startVodProgressPolling() else startLiveTick()

                        return
                    }
                }
                // This is also reached for content types other than vod or live, ending the job
                // without emitting.
                return
            }

            delay(AWAIT_CHECK_MS)
            waited += AWAIT_CHECK_MS
        }

        if (!coroutineContext.isActive) {
            Log.v(TAG, "awaitContent: job cancelled before completion")
        } else if (waited >= AWAIT_MAX_MS) {
            Log.w(TAG, "awaitContent: timeout after ${waited}ms (videoId=$videoIdSnapshot)")
        }
    }

    /**
     * Emite los hitos VOD pendientes que ya se alcanzaron, o todos los restantes si la posición
     * está al final del video. Se llama desde onEnd, attach y detach.
     *
     * @param spaced false from attach and detach: the milestones then all go out at once, before
     * the providers and the milestone state are replaced or dropped.
     */
    private fun ensureFinalVodProgress(spaced: Boolean = true) {
        // Nothing is emitted while an ad plays or after all milestones are claimed.
        if (contextProvider?.contentType != "vod") return
        if (progressIndex >= progressMilestones.size) return

        // No emitir hitos si hay anuncio activo
        if (positionProvider?.isAdPlaying() == true) {
            Log.d(TAG, "ensureFinalVodProgress: currently in ad; skip emitting milestones")
            return
        }

        val sid = playbackSessionId ?: com.lannolor.azteca.analytics.core.AnalyticsLocator.sessionProvider.sessionId
        val videoId = contextProvider?.videoId ?: return
        val key = "${sid}:$videoId"

        // Obtener la duración del contenido
        // Prioridad 1: Usar la duración cacheada
        val cachedDur = lastReadyDurationByKey[key]?.toLongOrNull() ?: 0L

        // Prioridad 2: Usar getDurationMs() SOLO si está en rango válido (10s - 4h)
        val playerDur = positionProvider?.getDurationMs() ?: 0L
        val validPlayerDur = if (playerDur in MIN_VALID_CONTENT_DURATION_MS..MAX_REASONABLE_DURATION_MS) playerDur else 0L

        // Usar la mejor duración disponible: cached debe ser válido, si no playerDur
        val durationToUse = if (cachedDur in MIN_VALID_CONTENT_DURATION_MS..MAX_REASONABLE_DURATION_MS) {
            cachedDur
        } else {
            // Fallback: usar playerDur solo si la cached está fuera de rango
            validPlayerDur
        }

        if (durationToUse <= 0L) {
            Log.d(TAG, "ensureFinalVodProgress: unknown/invalid duration; skip emitting")
            return
        }

        // Capture scalar position at this moment
        val posMs = positionProvider?.getPositionMs() ?: 0L
        // Example: position 60000 of 120000 gives 50.0, so 25 and 50 can be claimed but not 95.
        val pct = (posMs.toDouble() / durationToUse.toDouble()) * 100.0

        // Within the last second of the video all remaining milestones are emitted;
        // otherwise only those already crossed by pct
        val isAtEnd = posMs >= (durationToUse - 1000L) // last second
        scope.launch {
            try {
                var spacingMs = 0L
                while (progressIndex < progressMilestones.size) {
                    // Asegurar separación mínima entre eventos para evitar rate limiting
                    if (spacingMs > 0) {
                        Log.d(TAG, "ensureFinalVodProgress: spacing milestone by ${spacingMs}ms (avoiding rate limit)")
                        delay(spacingMs)
                    }
                    val claimed = claimNextMilestone(atEnd = isAtEnd, pct = pct) ?: break
                    Log.d(TAG, "ensureFinalVodProgress: emitting catch-up milestone=$claimed")
                    emitVodProgress(claimed)

                    val nextMilestone = progressMilestones.getOrNull(progressIndex)
                    spacingMs = if (spaced && nextMilestone != null && (isAtEnd || pct >= nextMilestone)) 150L else 0L
                }
                if (progressIndex >= progressMilestones.size) {
                    Log.d(TAG, "ensureFinalVodProgress: all milestones emitted")
                } else {
                    Log.d(TAG, "ensureFinalVodProgress: remaining next=${progressMilestones.getOrNull(progressIndex)}")
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "ensureFinalVodProgress: error emitiendo milestones; deteniendo loop sin crashear", e)
            }
        }
    }
}
