/*
 * Drives playback of one content item at a time and publishes what the player does. initialize
 * cancels any earlier load, frees the old players, publishes Buffering and starts a background job
 * with the content. The internal methods below fetch the tokens, build the config and create
 * either the Mediastream player or a raw ExoPlayer for Widevine. Players are wired through attach
 * to stateListener, which maps their callbacks into the playerState, currentPosition and duration
 * flows. The controls act on whichever player is current and do nothing when there is none.
 */
package com.lannolor.aztecavideo.mediastream.data

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayer
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerCallback
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig
import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.FrameLayout
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.lannolor.aztecavideo.AzLog
import com.lannolor.aztecavideo.mediastream.domain.DrmResult
import com.lannolor.aztecavideo.mediastream.domain.MediaContent
import com.lannolor.aztecavideo.mediastream.domain.ObtainSafeTokenUseCase
import com.lannolor.aztecavideo.mediastream.domain.PlayerState
import com.lannolor.aztecavideo.mediastream.domain.TokenResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

private const val TAG = "VideoToken"

/** Header that carries the DRM token on Widevine license requests. */
private const val DRM_HEADER = "X-AxDRM-Message"

/**
 * Plays a [MediaContent] through the Mediastream player: fetches the SafeMode access token and the
 * DRM token, builds the player config, creates the [MediastreamPlayer] (or a plain ExoPlayer for
 * the raw DRM path) and publishes its state, position and duration.
 */
class MediastreamRepository {

    /**
     * These are the events handed to exoPlayerEventCallback, which is set through
     * setExoPlayerEventCallback and can be read only within this module.
     */
    sealed class ExoPlayerEvent {
        data class Play(val position: Long) : ExoPlayerEvent()
        data class Pause(val position: Long) : ExoPlayerEvent()
        object Ready : ExoPlayerEvent()
        object Ended : ExoPlayerEvent()
        object Buffering : ExoPlayerEvent()
        data class Seek(val position: Long) : ExoPlayerEvent()
        data class Progress(val position: Long, val duration: Long, val percent: Int) : ExoPlayerEvent()
        object FullscreenEnter : ExoPlayerEvent()
        object FullscreenExit : ExoPlayerEvent()
        object AdPauseRequested : ExoPlayerEvent()
        object AdResumeRequested : ExoPlayerEvent()
        object BackPressed : ExoPlayerEvent()
        object Destroy : ExoPlayerEvent()
    }

    /**
     * Starts as Idle, and initialize moves it to Buffering at once, while stop and release return
     * it to Idle.
     */
    internal val _playerState = MutableStateFlow<PlayerState>(PlayerState.Idle)
    val playerState: StateFlow<PlayerState> = _playerState.asStateFlow()

    /**
     * Written here on pause and on seekTo; because it is internal, other code in the module may
     * also write it.
     */
    internal val _currentPosition = MutableStateFlow(0L)
    val currentPosition: StateFlow<Long> = _currentPosition.asStateFlow()

    /**
     * Stays 0 until a player reports STATE_READY with a known duration.
     */
    internal val _duration = MutableStateFlow(0L)
    val duration: StateFlow<Long> = _duration.asStateFlow()

    internal var exoPlayerEventCallback: ((ExoPlayerEvent) -> Unit)? = null
        private set
    private var sdkFullscreenButtonCallback: ((Boolean) -> Unit)? = null

    /**
     * Uses the IO dispatcher with a SupervisorJob, so one failed child does not cancel the scope
     * and later loads can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var initJob: Job? = null
    private var progressJob: Job? = null
    /**
     * Counts initialize calls, so each load receives its own number.
     */
    private var initCalls = 0

    private val callbacks = mutableListOf<MediastreamPlayerCallback>()
    private var mediastreamPlayer: MediastreamPlayer? = null
    private var rawPlayer: ExoPlayer? = null
    private var playerView: PlayerView? = null
    private var isFullscreen = false

    private val stateListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            val player = currentPlayer() ?: return
            // The duration is published only once it is known, so the player's unset sentinel
            // never reaches the flow.
            if (playbackState == Player.STATE_READY && player.duration != C.TIME_UNSET) _duration.value = player.duration
            publishState(player)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            val player = currentPlayer() ?: return
            // When playback stops, the position is captured so currentPosition shows where it
            // stopped, and nothing is written here while playing.
            if (!isPlaying) _currentPosition.value = player.currentPosition
            publishState(player)
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            publishState(currentPlayer() ?: return)
        }

        override fun onPlayerError(error: PlaybackException) {
            // Errors bypass publishState and overwrite the state directly, and a later state
            // callback replaces the error.
            _playerState.value = PlayerState.Error(error)
        }
    }

    /** A player paused by the user reads Paused, also while it is still loading. */
    private fun publishState(player: Player) {
        // STATE_IDLE falls to the else branch and returns without writing, so the last state
        // stays. For example, buffering with playWhenReady false reads Paused, and ready with
        // playWhenReady true but not playing reads Ready.
        _playerState.value = when (player.playbackState) {
            Player.STATE_BUFFERING -> if (player.playWhenReady) PlayerState.Buffering else PlayerState.Paused
            Player.STATE_READY -> when {
                player.isPlaying -> PlayerState.Playing(true)
                player.playWhenReady -> PlayerState.Ready
                else -> PlayerState.Paused
            }
            Player.STATE_ENDED -> PlayerState.Ended
            else -> return
        }
    }

    /** Starts loading [content]; a previous load still running is cancelled. */
    fun initialize(context: Context, activity: Activity, container: FrameLayout, playerView: PlayerView, content: MediaContent) {
        // The counter and this repository's identity hash are passed to the job along with the
        // content.
        val callId = ++initCalls
        val repoHash = System.identityHashCode(this)
        // Cancellation comes first, so the previous load is asked to stop before its players are
        // freed.
        initJob?.cancel()
        releasePlayers()
        this.playerView = playerView
        // Buffering is published at once, so observers see a load before any token has arrived.
        _playerState.value = PlayerState.Buffering
        initJob = scope.launch {
            InitializeJob(callId, repoHash, this@MediastreamRepository, content, context, playerView, activity, container).initialize()
        }
    }

    fun addCallback(callback: MediastreamPlayerCallback) {
        // Stored callbacks outlive player changes, because createPlayer adds all of them to each
        // new player, and the list ignores duplicates.
        if (callback !in callbacks) callbacks.add(callback)
        // If a player already exists, the callback is also registered on it right away.
        mediastreamPlayer?.addPlayerCallback(callback)
    }

    fun removeCallback(callback: MediastreamPlayerCallback) {
        callbacks.remove(callback)
        // Also removed from the live player's own list, not only from the stored one.
        mediastreamPlayer?.msCallbacks?.remove(callback)
    }

    fun setExoPlayerEventCallback(callback: (ExoPlayerEvent) -> Unit) {
        exoPlayerEventCallback = callback
    }

    fun setSdkFullscreenButtonCallback(callback: (Boolean) -> Unit) {
        sdkFullscreenButtonCallback = callback
    }

    fun play() { currentPlayer()?.play() }

    fun pause() { currentPlayer()?.pause() }

    fun stop() {
        // Stopping also ends the progress timer and forces Idle, even when no player exists.
        currentPlayer()?.stop()
        stopProgressTimer()
        _playerState.value = PlayerState.Idle
    }

    fun seekTo(positionMs: Long) {
        currentPlayer()?.seekTo(positionMs)
        // The position flow is updated at once without waiting for the player, including when
        // there is no player.
        _currentPosition.value = positionMs
    }

    fun setVolume(volume: Float) { currentPlayer()?.volume = volume }

    /**
     * With no player, volume and speed both read 1, the neutral value.
     */
    fun getVolume(): Float = currentPlayer()?.volume ?: 1f

    fun setPlaybackSpeed(speed: Float) { currentPlayer()?.setPlaybackSpeed(speed) }

    fun getPlaybackSpeed(): Float = currentPlayer()?.playbackParameters?.speed ?: 1f

    /**
     * A null player does not equal true, so no player means no ad.
     */
    fun isAdPlaying(): Boolean = currentPlayer()?.isPlayingAd == true

    fun enterFullscreen() {
        // The flag changes even without a Mediastream player, so isOnFullscreen reports the last
        // request made.
        isFullscreen = true
        mediastreamPlayer?.enterFullscreen()
    }

    fun exitFullscreen() {
        isFullscreen = false
        mediastreamPlayer?.exitFullscreen()
    }

    fun isOnFullscreen(): Boolean = isFullscreen

    /** In the PiP window the player shows no controls. */
    fun onEnterPip() {
        playerView?.hideController()
    }

    fun onExitPip() {
        AzLog.d(TAG, "PiP closed, player view ${if (playerView != null) "kept" else "absent"}")
    }

    fun getPlayerView(): PlayerView? = playerView

    /** Cancels any load in progress and frees the player. */
    fun release() {
        initJob?.cancel()
        // The job reference is cleared as well, and the next initialize starts with nothing to
        // cancel.
        initJob = null
        releasePlayers()
        _playerState.value = PlayerState.Idle
    }

    internal suspend fun obtainSafeToken(content: MediaContent): TokenResult = ObtainSafeTokenUseCase()(content)

    internal suspend fun obtainDrmToken(content: MediaContent): DrmResult {
        // Three outcomes are settled before any network call: DRM off or no API token means
        // playing without DRM, while a missing token URL is a configuration error.
        if (!content.drmEnabled) return DrmResult.Disabled
        val apiToken = content.drmApiToken
        if (apiToken.isNullOrBlank()) {
            AzLog.d(TAG, "ℹ️ DRM sin drmApiToken — se reproduce sin DRM")
            return DrmResult.Disabled
        }
        val tokenUrl = content.drmTokenUrl
        if (tokenUrl.isNullOrBlank()) {
            return DrmResult.Error(code = "CONFIG_ERROR", message = "drmTokenUrl no configurado")
        }
        return try {
            // The request runs on the IO dispatcher whatever the caller's context.
            val resp = withContext(Dispatchers.IO) { DrmTokenService.api.getDrmToken(tokenUrl, apiToken) }
            if (resp.isSuccess()) {
                AzLog.d(DrmDebug.TAG, "🔐 ${DrmDebug.summarizeAxToken(resp.data)}")
                DrmResult.Success(resp.data)
            } else {
                // A response that is not a success becomes a DRM_TOKEN error carrying its status.
                DrmResult.Error(code = "DRM_TOKEN", message = "Respuesta sin token DRM (status=${resp.status})")
            }
        } catch (e: HttpException) {
            // HTTP failures keep their status in the code, so a 403, for example, becomes
            // HTTP_403.
            DrmResult.Error(code = "HTTP_${e.code()}", message = e.message() ?: "Error HTTP")
        } catch (ce: CancellationException) {
            // Cancellation must be rethrown before the generic catch, or a cancelled load would
            // become an EXCEPTION result and carry on.
            throw ce
        } catch (e: Exception) {
            DrmResult.Error(code = "EXCEPTION", message = e.message ?: "Error desconocido")
        }
    }

    /**
     * The license URL is set only when a DRM header is given, and the header map then holds that
     * one entry under DRM_HEADER; with a null header both are empty. For example, header "abc"
     * gives drmHeaders {X-AxDRM-Message=abc}.
     */
    internal fun createConfig(content: MediaContent, accessToken: String, drmHeader: String?): MediastreamPlayerConfig =
        MediastreamPlayerConfig(
            id = content.assetKey,
            src = content.url,
            type = if (content.isLive) MediastreamPlayerConfig.VideoTypes.LIVE else MediastreamPlayerConfig.VideoTypes.VOD,
            accessToken = accessToken,
            adURL = content.adTagUrl,
            startAt = content.startPosition,
            drmLicenseUrl = if (drmHeader != null) content.drmLicenseUrl else null,
            drmHeaders = drmHeader?.let { mapOf(DRM_HEADER to it) } ?: emptyMap()
        )

    internal suspend fun initPlayer(
        content: MediaContent,
        context: Context,
        playerView: PlayerView,
        activity: Activity,
        container: FrameLayout,
        playerConfig: MediastreamPlayerConfig
    ) = coroutineScope {
        // The DRM header and the access token are read back from the config, with a missing token
        // becoming the empty string, and passed with the content to initializeAfterToken.
        initializeAfterToken(
            System.identityHashCode(this@MediastreamRepository), content, playerConfig.drmHeaders[DRM_HEADER],
            this@MediastreamRepository, context, playerView, playerConfig.accessToken ?: "", activity, container, playerConfig
        )
    }

    internal fun createPlayer(
        context: Context,
        activity: Activity,
        playerView: PlayerView,
        container: FrameLayout,
        defaultConfig: MediastreamPlayerConfig,
        mediaContent: MediaContent
    ) {
        val player = MediastreamPlayerFactory(context, activity, container, defaultConfig, playerView)
        // The player is stored before callbacks and listeners are attached, so listener callbacks
        // find it through currentPlayer.
        mediastreamPlayer = player
        callbacks.forEach { player.addPlayerCallback(it) }
        // The inner ExoPlayer may be null, and then no listeners are attached, so the state flows
        // get no updates from this player.
        player.msPlayer?.let { attach(it) }
        if (!mediaContent.adTagUrl.isNullOrBlank()) {
            // Both ad helpers run on the main thread, and only when the content has a non-blank ad
            // tag.
            scope.launch(Dispatchers.Main) { configureAdsAfterDelay(playerView, mediaContent) }
            scope.launch(Dispatchers.Main) { recoverStuckAd(playerView) }
        }
    }

    /** Widevine playback on a plain ExoPlayer, bypassing the Mediastream player. */
    internal fun createRawDrmPlayer(context: Context, playerView: PlayerView, mediaContent: MediaContent, accessToken: String, drmHeader: String) {
        // Built through createConfig, so the license URL and header follow the same rules as the
        // Mediastream path, and with this non-null header the content's license URL is used.
        val config = createConfig(mediaContent, accessToken, drmHeader)
        val item = MediaItem.Builder()
            .setUri(mediaContent.url)
            .setDrmConfiguration(
                MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                    .setLicenseUri(config.drmLicenseUrl)
                    .setLicenseRequestHeaders(config.drmHeaders)
                    .build()
            )
            .build()
        val exo = ExoPlayer.Builder(context).build()
        // Stored before attach, so the listeners see it as the current player.
        rawPlayer = exo
        playerView.player = exo
        attach(exo)
        exo.setMediaItem(item)
        // playWhenReady is set before prepare, so playback starts as soon as the item is ready.
        exo.playWhenReady = true
        exo.prepare()
    }

    internal fun logExoPlayerError(error: PlaybackException) {
        Log.e(TAG, "❌ ExoPlayer error ${error.errorCodeName}: ${error.message}", error.cause)
    }

    internal fun startProgressTimer(player: Player) {
        // Any earlier timer is cancelled first, so only one timer at a time is started from here.
        progressJob?.cancel()
        progressJob = scope.launch(Dispatchers.Main) {
            // It runs inside the launched coroutine, so cancelling progressJob stops it.
            with(ProgressTimerJob(player, this@MediastreamRepository)) { this@launch.run() }
        }
    }

    internal fun stopProgressTimer() {
        progressJob?.cancel()
        progressJob = null
    }

    private fun attach(exo: ExoPlayer) {
        // Each player gets two listeners: one forwards events, and stateListener drives the state
        // flows.
        exo.addListener(ExoPlayerEventListener(this, exo))
        exo.addListener(stateListener)
    }

    /**
     * The Mediastream player's inner ExoPlayer takes precedence over the raw player.
     */
    private fun currentPlayer(): Player? = mediastreamPlayer?.msPlayer ?: rawPlayer

    private fun releasePlayers() {
        stopProgressTimer()
        mediastreamPlayer?.releasePlayer()
        mediastreamPlayer = null
        rawPlayer?.let {
            // The view is detached only if it still shows this player, so a view already given
            // another player is left alone.
            if (playerView?.player === it) playerView?.player = null
            it.release()
        }
        rawPlayer = null
    }
}
