/*
 * Turns player and ad callbacks into calls on a PlayerAnalyticsEngine for one VideoContentData
 * item. Two anonymous providers give the engine video metadata and playback timing. They read the
 * Player returned by getPlayer when there is one, then fall back to values cached from onProgress,
 * onSeek and the ad pause/resume callbacks, and finally to the API data. Playback callbacks attach
 * the engine once and then send its ready signal once, which VOD holds back while an ad runs or no
 * duration is known; onProgress retries a held-back signal. reset() and destroy() clear both
 * once-only flags so a later onPlay or onReady attaches and fires ready again.
 */
package com.cyvirix.video.analytics

import android.util.Log
import androidx.media3.common.Player
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.lannolor.azteca.analytics.core.player.PlayerAnalyticsEngine
import com.lannolor.azteca.analytics.core.player.PositionProvider
import com.lannolor.azteca.analytics.core.player.VideoContextProvider
import com.lannolor.aztecavideo.callback.AztecaPlayerCallback
import com.cyvirix.video.VideoContentData
import org.json.JSONObject

/**
 * Adaptador de callbacks de Aztecavideo → PlayerAnalyticsEngine.
 */
class VideoAnalyticsBinder(
    private val videoData: VideoContentData,
    private val getPlayer: () -> Player? = { null }
) : AztecaPlayerCallback {

    private val tag = "VideoAnalyticsBinder"
    // Owned by this binder; reset() and destroy() act on this same instance, so a reset binder
    // keeps reporting through it.
    private val engine = PlayerAnalyticsEngine()

    // Set only after engine.onReady() returns without throwing, so a failed ready call is retried
    // by the next caller of fireReadyIfNeeded.
    private var readyFired      = false
    // Fallback ad flag, read only when getPlayer returns null; onAdPauseRequested sets it, while
    // resume, ad error and reset clear it.
    private var isAdPlaying     = false
    // Last positive duration seen in onProgress; the second step of the playerDuration fallback
    // chain.
    private var cachedDurationMs: Long = 0L
    // Written by onSeek and onProgress, but returned as the position only when no player is
    // available.
    private var cachedPositionMs: Long = 0L
    // Becomes true only after engine.attach succeeds, so an attach that threw is tried again on
    // the next onPlay, onReady or ad resume/error callback.
    private var engineAttached  = false

    // ── Prioridad de videoId: videoAssetId → contentId → URL-derived → "not-set" ──
    private val resolvedVideoId: String = videoData.videoAssetId
        ?: videoData.contentId
        ?: extractIdFromUrl(videoData.url)
        ?: "not-set"

    // Runs after resolvedVideoId is initialised because Kotlin runs initialisers and init blocks
    // in declaration order; it only logs which source supplied the id.
    init {
        val source = when {
            videoData.videoAssetId != null -> "videoAssetId"
            videoData.contentId    != null -> "contentId"
            resolvedVideoId        != "not-set" -> "url-derived"
            else -> "not-set"
        }
        Log.w(tag, "[METRICS] INIT | videoId='$resolvedVideoId' source=$source " +
                "title='${videoData.title}' isLive=${videoData.isLive} " +
                "apiDurationMs=${videoData.durationMs}")
    }

    // ── VideoContextProvider ──────────────────────────────────────────────────
    private val videoContextProvider = object : VideoContextProvider {
        override val videoId         get() = resolvedVideoId
        // The description is used only when the title is null or blank. A title of "12:30" is
        // non-blank, so it matches the time regex and gives "not-set" without trying the
        // description. A blank title with description "Resumen" gives "Resumen".
        override val videoTitle      get() = run {
            val t = videoData.title.takeIf   { !it.isNullOrBlank() }
                ?: videoData.description.takeIf { !it.isNullOrBlank() }
            when {
                t.isNullOrBlank() -> "not-set"
                // Un título con formato de hora no se reporta como título de video.
                t.trim().matches(TITLE_TIME_FORMAT_RX) -> {
                    Log.w(tag, "[METRICS] WARN | getVideoTitle detected time format: '$t' → 'not-set'")
                    "not-set"
                }
                else -> t
            }
        }
        // Falls back to topic only when channel is null; a blank channel is still reported.
        override val channel         get() = videoData.channel ?: videoData.topic
        override val contentType     get() = if (videoData.isLive) "live" else "vod"
        override val program         get() = videoData.program
        // When section is null, the first path segment after the "aztecadeportes/" marker in
        // linkPermanente is used.
        override val section         get() = videoData.section
            ?: sectionFromLinkPermanente(videoData.linkPermanente)
        // Logs on every read, so each engine access to the playlist title adds a log line.
        override val playlistTitle   get() = videoData.playlistTitle.also {
            Log.w(tag, "[METRICS] getPlaylistTitle='$it' | title='${videoData.title}'")
        }
        override val isRestricted    get() = videoData.isRestricted
        // Returns null during ads and when no source has a positive duration. If player, cache and
        // API all give 0, playerDuration returns 0 and this yields null.
        override val contentDurationMs: Long? get() {
            if (playerIsAdPlaying()) {
                Log.d(tag, "[METRICS] getContentDurationMs=null (ad playing)")
                return null
            }
            val dur = playerDuration()
            Log.d(tag, "[METRICS] getContentDurationMs=${dur}ms " +
                    "(player=${getPlayer()?.duration} cached=$cachedDurationMs api=${videoData.durationMs})")
            return dur.takeIf { it > 0L }
        }
    }

    // ── PositionProvider ──────────────────────────────────────────────────────
    private val positionProvider = object : PositionProvider {
        // Routes through the same helpers as the context provider, so the engine sees one
        // consistent fallback order.
        override fun getDurationMs()   = playerDuration()
        override fun getPositionMs()   = playerPosition()
        override fun isAdPlaying()     = playerIsAdPlaying()
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private fun playerDuration(): Long {
        val p = getPlayer()
        // Takes the first positive value from the player, the cache or the API. For example, a
        // player reporting a negative unknown duration, a cache of 0 and an API value of 90000
        // give 90000.
        return p?.duration?.takeIf { it > 0L }
            ?: cachedDurationMs.takeIf { it > 0L }
            ?: videoData.durationMs.takeIf { it > 0L }
            ?: 0L
    }

    // A player position of 0 is returned as is; the cached value is used only when getPlayer
    // returns null.
    private fun playerPosition(): Long = getPlayer()?.currentPosition ?: cachedPositionMs
    private fun playerIsAdPlaying()  : Boolean = getPlayer()?.isPlayingAd ?: isAdPlaying

    private fun attachEngineIfNeeded() {
        // Makes repeated calls cheap; the providers are handed to the engine once per attach
        // cycle.
        if (engineAttached) return
        try {
            Log.w(tag, "[METRICS] ENGINE_ATTACH | videoId=$resolvedVideoId " +
                    "type=${videoContextProvider.contentType} " +
                    "title='${videoContextProvider.videoTitle}'")
            engine.attach(videoContextProvider, positionProvider)
            engineAttached = true
            Log.w(tag, "[METRICS] ENGINE_ATTACH_OK")
        } catch (e: Exception) {
            Log.e(tag, "[METRICS] ENGINE_ATTACH_FAIL | ${e.message}", e)
        }
    }

    /**
     * Dispara engine.onReady() UNA SOLA VEZ por video.
     *
     * Invocado desde onPlay(), onReady(), onAdResumeRequested(), onAdErrorEvent() y onProgress().
     * El guard `readyFired` previene llamadas redundantes.
     *
     * En vivo se dispara de inmediato; en VOD se difiere mientras haya un anuncio
     * o mientras playerDuration() no sea mayor que 0.
     */
    private fun fireReadyIfNeeded() {
        // Callers need not check readyFired; onProgress checks it first only to skip the extra
        // call on every tick.
        if (readyFired) {
            Log.d(tag, "[METRICS] fireReadyIfNeeded: already fired, skip")
            return
        }

        val isLive = videoData.isLive
        val dur    = playerDuration()
        val adPlay = playerIsAdPlaying()

        Log.d(tag, "[METRICS] fireReadyIfNeeded | isLive=$isLive duration=${dur}ms adPlaying=$adPlay engineAttached=$engineAttached")

        // Branch order matters. Live content fires ready even during an ad. VOD holds back for an
        // ad before duration is checked, so ready is not fired with an ad's duration.
        when {
            isLive -> {
                Log.w(tag, "[METRICS] READY_FIRE | type=LIVE | videoId=$resolvedVideoId")
                // readyFired is set after onReady in the same try, so an exception leaves it false
                // and a later callback retries.
                try { engine.onReady(); readyFired = true }
                catch (e: Exception) { Log.e(tag, "[METRICS] READY_FIRE_FAIL | ${e.message}", e) }
            }
            adPlay -> {
                Log.w(tag, "[METRICS] READY_DEFER | reason=ad_playing")
            }
            dur > 0L -> {
                Log.w(tag, "[METRICS] READY_FIRE | type=VOD | videoId=$resolvedVideoId | duration=$dur")
                try { engine.onReady(); readyFired = true }
                catch (e: Exception) { Log.e(tag, "[METRICS] READY_FIRE_FAIL | ${e.message}", e) }
            }
            else -> {
                // Sin duración todavía: se reintenta en el siguiente onProgress().
                val playerDur = getPlayer()?.duration
                // Nothing is retried here; the next onProgress, onPlay, onReady or ad resume/error
                // call tries again.
                Log.w(tag, "[METRICS] READY_DEFER | reason=duration_not_available_yet | playerDur=$playerDur cached=$cachedDurationMs api=${videoData.durationMs}")
            }
        }
    }

    // ── AztecaPlayerListener callbacks ────────────────────────────────────────

    override fun onPlay() {
        Log.w(tag, "[METRICS] onPlay | engineAttached=$engineAttached readyFired=$readyFired " +
                "adPlaying=${playerIsAdPlaying()} duration=${playerDuration()}ms pos=${playerPosition()}")

        // Attach runs before ready and play so both reach an engine that has been given its
        // providers.
        attachEngineIfNeeded()

        // La condición puede ser falsa la primera vez (duration=0); se reintentará en onProgress.
        fireReadyIfNeeded()

        // Sent on every play callback, even when ready was held back just above.
        try {
            engine.onPlay()
            Log.w(tag, "[METRICS] PLAY_SENT ✓")
        } catch (e: Exception) {
            Log.e(tag, "[METRICS] PLAY_FAIL | ${e.message}", e)
        }
    }

    override fun onPause() {
        // Logs only; the engine pause is the sole effect, and failures are logged instead of
        // rethrown.
        Log.w(tag, "[METRICS] onPause | readyFired=$readyFired pos=${playerPosition()}${playerDuration()}")
        try {
            engine.onPause()
        } catch (e: Exception) {
            Log.e(tag, "[METRICS] PAUSE_FAIL | ${e.message}", e)
        }
    }

    override fun onReady() {
        Log.w(tag, "[METRICS] onReady (SDK) | engineAttached=$engineAttached readyFired=$readyFired " +
                "adPlaying=${playerIsAdPlaying()} duration=${playerDuration()}")
        attachEngineIfNeeded()
        fireReadyIfNeeded()
    }

    override fun onEnd() {
        Log.w(tag, "[METRICS] onEnd | pos=${playerPosition()}${playerDuration()}")
        try {
            engine.onEnd()
        } catch (e: Exception) {
            Log.e(tag, "[METRICS] END_FAIL | ${e.message}", e)
        }
    }

    override fun onError(error: String?) {
        Log.w(tag, "[METRICS] onError | error=$error | sending onPause to engine")
        // A player error is reported to the engine as a pause; any exception from that call is
        // swallowed without logging.
        try { engine.onPause() } catch (_: Exception) {}
    }

    override fun onBuffering() {
        Log.d(tag, "[METRICS] onBuffering | pos=${playerPosition()}")
    }

    override fun onSeek(positionMs: Long) {
        Log.d(tag, "[METRICS] onSeek | newPos=$positionMs")
        // Updates the position cache only; no engine call is made for a seek.
        cachedPositionMs = positionMs
    }

    override fun onProgress(positionMs: Long, durationMs: Long, percent: Int) {
        Log.d(tag, "[METRICS] onProgress | pos=$positionMs$durationMs$percent%")
        cachedPositionMs = positionMs
        // Only positive durations are cached, so a 0 reported before the duration is known does
        // not overwrite an earlier good value.
        if (durationMs > 0L) cachedDurationMs = durationMs

        // Si la duración no estaba disponible al llamar onPlay(), se intenta de nuevo ahora.
        if (!readyFired) fireReadyIfNeeded()
    }

    override fun onAdEvents(type: AdEvent.AdEventType) {
        Log.d(tag, "[METRICS] onAdEvent | type=$type")
        // Only STARTED and LOADED reach the engine. This call is not wrapped in try, so an engine
        // exception propagates to the caller.
        when (type) {
            AdEvent.AdEventType.STARTED,
            AdEvent.AdEventType.LOADED -> {
                Log.w(tag, "[METRICS] AD_STARTED_OR_LOADED | sending to engine")
                engine.onAdEventStartedOrLoaded()
            }
            else -> Unit
        }
    }

    override fun onAdPauseRequested() {
        // Only the fallback flag changes here; the engine gets no pause, and fireReadyIfNeeded
        // holds back VOD while this flag or the player says an ad is playing.
        isAdPlaying = true
        Log.w(tag, "[METRICS] AD_START | content paused for ad | readyFired=$readyFired")
    }

    override fun onAdResumeRequested() {
        // Clearing the flag first lets fireReadyIfNeeded pass the ad check when it falls back to
        // this flag.
        isAdPlaying = false
        Log.w(tag, "[METRICS] AD_END | content resuming | attempting fireReady")
        attachEngineIfNeeded()
        fireReadyIfNeeded()
    }

    override fun onAdErrorEvent(error: AdError) {
        // An ad failure is handled like the end of an ad, so content ready is not held back
        // indefinitely.
        isAdPlaying = false
        Log.w(tag, "[METRICS] AD_ERROR | ${error.message} | resetting ad state, attempting fireReady")
        attachEngineIfNeeded()
        fireReadyIfNeeded()
    }

    override fun onPlaybackErrors(error: JSONObject?) {
        Log.e(tag, "[METRICS] onPlaybackErrors | $error")
        // Handled the same way as onError: the engine gets a pause and exceptions are dropped.
        try { engine.onPause() } catch (_: Exception) {}
    }

    override fun onEmbedErrors(error: JSONObject?) {
        Log.e(tag, "[METRICS] onEmbedErrors | $error")
        try { engine.onPause() } catch (_: Exception) {}
    }

    /**
     * Pausa el engine sin modificar los flags internos.
     */
    fun pauseAnalytics() {
        // Unlike reset(), it leaves readyFired and engineAttached untouched, so play resumes
        // without re-attaching or re-firing ready.
        try {
            engine.onPause()
            Log.d(tag, "[METRICS] pauseAnalytics called")
        } catch (e: Exception) {
            Log.e(tag, "[METRICS] pauseAnalytics FAIL | ${e.message}", e)
        }
    }

    fun reset() {
        try {
            Log.d(tag, "[METRICS] RESET | clearing state")
            // resetState runs first; if it throws, the flags and caches below keep their old
            // values. resolvedVideoId and videoData are not affected.
            engine.resetState()
            readyFired       = false
            engineAttached   = false
            cachedPositionMs = 0L
            cachedDurationMs = 0L
            isAdPlaying      = false
            Log.d(tag, "[METRICS] RESET_OK")
        } catch (e: Exception) {
            Log.e(tag, "[METRICS] RESET_FAIL | ${e.message}", e)
        }
    }

    // ── Ciclo de vida ─────────────────────────────────────────────────────────

    /**
     * Apaga el engine y limpia los flags de ready/attach.
     */
    fun destroy() {
        try {
            Log.d(tag, "[METRICS] DESTROY | shutdown engine")
            // Unlike reset(), the caches and ad flag are kept. If shutdown throws, readyFired and
            // engineAttached stay as they were.
            engine.shutdown()
            readyFired     = false
            engineAttached = false
            Log.d(tag, "[METRICS] DESTROY_OK")
        } catch (e: Exception) {
            Log.e(tag, "[METRICS] DESTROY_FAIL | ${e.message}", e)
        }
    }

    // The player's destroy callback routes to the public destroy().
    override fun onDestroy() { destroy() }

    // ── Helpers privados ──────────────────────────────────────────────────────

    private fun extractIdFromUrl(url: String): String? = try {
        // Keeps the last path segment before the query and drops its final extension. For example,
        // "a/b/abc123.m3u8?t=1" gives "abc123", while "a/b/index.m3u8" gives null because generic
        // names are rejected. A segment without a dot is kept whole.
        url.substringBefore("?")
            .trimEnd(*charArrayOf())
            .substringAfterLast("/")
            .substringBeforeLast(".")
            .takeIf { it.isNotBlank() &&
                      it !in setOf("index", "playlist", "stream", "video", "live") }
    } catch (_: Exception) { null }

    private fun sectionFromLinkPermanente(url: String?): String? {
        if (url == null) return null
        return try {
            // When the marker is missing, substringAfter returns "", which splits into one segment
            // and gives null. "aztecadeportes/futbol/nota-1" gives "futbol", but
            // "aztecadeportes/futbol" has only one segment and gives null.
            val segments = url.substringAfter("aztecadeportes/", "")
                .substringBefore("?")
                .trimEnd(*charArrayOf())
                .split("/")
            if (segments.size >= 2) segments[0].takeIf { it.isNotBlank() } else null
        } catch (_: Exception) { null }
    }

    // ── Stubs requeridos por AztecaPlayerCallback ─────────────────────────────
    override fun onFullscreen()        {}
    // These overrides do nothing; the ones that call super delegate to AztecaPlayerCallback's own
    // default bodies.
    override fun offFullscreen()       {}
    override fun onVerticalFullscreen(){}
    override fun offVerticalFullscreen(){}
    override fun onEnterPipMode()      {}
    override fun onExitPipMode()       {}
    override fun onDismissButton()     { super.onDismissButton() }
    override fun onBackPressed()       : Boolean = super.onBackPressed()
    override fun onPlayerClosed()      { super.onPlayerClosed() }
    override fun onPrevious()          {}
    override fun onNext()              {}
    override fun onLocalSourceAdded()  {}
    override fun onConfigChange(config: JSONObject?) {}
    override fun onLiveAudioCurrentSongChanged(data: JSONObject?) {}
    override fun onCastAvailable(state: Boolean?)           {}
    override fun onCastSessionStarting()                    {}
    override fun onCastSessionStarted()                     {}
    override fun onCastSessionStartFailed()                 {}
    override fun onCastSessionEnding()                      {}
    override fun onCastSessionEnded()                       {}
    override fun onCastSessionResuming()                    {}
    override fun onCastSessionResumed()                     {}
    override fun onCastSessionResumeFailed()                {}
    override fun onCastSessionSuspended()                   {}
    override fun onNewSourceAdded()                         {}
    override fun onPlayerReload()      { super.onPlayerReload() }
    override fun onPlayerViewReady()   { super.onPlayerViewReady() }
}

/** Título que solo es una hora, p. ej. "12:30" o "01:02:03". */
private val TITLE_TIME_FORMAT_RX = Regex("""\d{1,2}:\d{2}(:\d{2})?""")
