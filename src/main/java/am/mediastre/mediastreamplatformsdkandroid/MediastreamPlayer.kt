package am.mediastre.mediastreamplatformsdkandroid

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import android.view.View
import androidx.media3.common.AudioAttributes
import com.valnolio.inthegametv.integration.ITGBasePlayerAdapter
import com.valnolio.inthegametv.integration.ITGMedia3PlayerAdapter
import java.lang.ref.WeakReference
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import org.json.JSONObject
import am.mediastre.mediastreamplatformsdkandroid.analytics.konodrac.KonodracAnalyticsManager
import androidx.media3.common.Timeline
import java.util.Timer
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.widget.TextView
import androidx.media3.common.Metadata
import androidx.media3.extractor.metadata.id3.TextInformationFrame
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.ReelsV2Handler

/**
 * Plays the source of a [MediastreamPlayerConfig] with media3's ExoPlayer inside [container] (a
 * PlayerView, or a layout holding one; a PlayerView is added when there is none) and reports the
 * playback to the registered [MediastreamPlayerCallback]s.
 */
class MediastreamPlayer(
    private val context: Context,
    val activity: Activity,
    val adContainer: FrameLayout?,
    config: MediastreamPlayerConfig,
    container: FrameLayout
) {
    var msConfig: MediastreamPlayerConfig? = config
    val msCallbacks: MutableList<MediastreamPlayerCallback> = mutableListOf()
    var msPlayer: ExoPlayer? = null
    val msplayerView: PlayerView = findPlayerView(container) ?: PlayerView(context).also {
        container.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
    var isFullscreen = false
        private set
    private var readyReported = false

    val msContext: Context? get() = context
    val msContextWithoutLocale: Context? get() = context
    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /** Set when a media library service drives this player. */
    var isFromSyncService = false
    /** The platform's configuration of the content, when it has been fetched. */
    var mediaInfo: ConfigMain? = null
    /** What setup resolved for the content: its url, its ids and the errors to show. */
    var mediaInfoConfig = MediaInfoConfig()
    var internalMediaInfoConfig: MediaInfoConfig? = null
    var msMediaItem: MediaItem? = null
    val msVideoUrls: MutableList<String> = mutableListOf()
    var pendingError: String? = null
    var pendigEmbedError: JSONObject? = null
    /** The interactive overlay that the ITG adapter reports this player's playback to. */
    var itgDelegate: ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate? = null
    var itgAdapter: ITGMedia3PlayerAdapter? = null
        private set
    private val itgDelegateForwarder = object : ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate {
        override fun onControlsVisibilityChanged(visible: Boolean) { itgDelegate?.onControlsVisibilityChanged(visible) }
        override fun videoPlaying(timeMs: Long, isAd: Boolean) { itgDelegate?.videoPlaying(timeMs, isAd) }
        override fun videoPaused(timeMs: Long, isAd: Boolean, playWhenReady: Boolean) { itgDelegate?.videoPaused(timeMs, isAd, playWhenReady) }
        override fun videoSought(timeMs: Long, isAd: Boolean) { itgDelegate?.videoSought(timeMs, isAd) }
    }

    val TAG = "MediastreamPlayer"
    val TAGDEBUG = "MediastreamPlayerDebug"
    val currentMediaConfig: MediastreamPlayerConfig? get() = msConfig
    val dvrStateManager = DvrStateManager()
    val nextEpisodeUI = NextEpisodeUI()
    var konodracAnalytics: KonodracAnalyticsManager? = null
    val period = Timeline.Period()
    /** The position shown to the user: relative to the window for live streams. */
    var playerCurrentTime = 0L
    private var currentTimeTask: GetCurrentTimeTask? = null
    /** Follows the DAI stream being played, when setup opened one. */
    var daiController: MediastreamDAIController? = null
        private set
    private var daiClickerView: TextView? = null

    /** Shows the player's reels as a vertical feed in a container (see activateReels). */
    var reelsHandler: ReelsV2Handler? = ReelsV2Handler(context, this)
    /** The host of the platform's reels lists (setting: system property mediastream.embed_host). */
    val EMBED_HOST: String get() = System.getProperty("mediastream.embed_host") ?: "https://mdstrm.com"
    /** The publisher-provided id that goes with the reels' ad requests. */
    var PPID: String? = null

    /** Batches this player's events for the platform's metrics. */
    var collector: MediastreamPlayerCollector? = null
        private set
    private var preparedAt = 0L
    private val bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(context)
    /** The position the collector reports: the one shown to the user. */
    val fixedCurrentTime: Long get() = playerCurrentTime
    /** The position of the last playing event; each one reports the time streamed since. */
    var previousCurrentTime: Long? = 0L
    /** When the current buffering began, while the player buffers. */
    var bufferingInit: Long? = null
    val isPlaying: Boolean get() = msPlayer?.isPlaying == true
    val isBuffering: Boolean get() = msPlayer?.playbackState == Player.STATE_BUFFERING
    val resolution: String? get() = msPlayer?.videoFormat?.let { "${it.width}x${it.height}" }
    val screenResolution: String get() = context.resources.displayMetrics.let { "${it.widthPixels}x${it.heightPixels}" }
    val bitrate: Int? get() = (if (msConfig?.playerType == MediastreamPlayerConfig.PlayerType.AUDIO) msPlayer?.audioFormat else msPlayer?.videoFormat)?.bitrate
    val bandwidth: Long get() = bandwidthMeter.bitrateEstimate
    /** The playback, session and user ids the platform gave with the content. */
    val sId: String? get() = mediaInfo?.MDSTRMSID
    val uId: String? get() = mediaInfo?.MDSTRMUID

    fun getPBId(): String? = mediaInfo?.MDSTRMPID

    fun getPlayerContext(): Context? = context

    class DvrStateManager {
        var isDvrMode = false
    }

    /** The host's next-episode overlay, shown once playback reaches [showAtMs]. */
    class NextEpisodeUI {
        var overlay: View? = null
        var showAtMs = 0L
    }

    /** Runs [CurrentTimeTimerTask] every second and keeps its state across ticks. */
    inner class GetCurrentTimeTask {
        var lastLoggedSecond = -1L
        var lastNegativePositionTime = 0L
        var negativePositionRecoveryAttempted = false
        private val timer = Timer("MediastreamCurrentTime", true)

        fun start() = timer.schedule(CurrentTimeTimerTask(this@MediastreamPlayer, this), 0L, 1000L)

        fun stop() = timer.cancel()
    }

    /** The content as setup resolves it; errors stop setup before the player is prepared. */
    class MediaInfoConfig(
        var url: String? = null,
        var source_id: String? = null,
        var video_id: String? = null,
        var google_dai_assetKey: String? = null,
        var google_dai_assetKey_dash: String? = null,
        var embedErrors: JSONObject? = null,
        var errorMessage: String? = null,
        var error: Throwable? = null
    )

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState != Player.STATE_BUFFERING) bufferingInit?.let { start ->
                collector?.addBufferingEvent(currentPosition, System.currentTimeMillis() - start)
                bufferingInit = null
            }
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    // The first load counts as the player's loading time, later ones as buffering.
                    if (readyReported) bufferingInit = System.currentTimeMillis()
                    msCallbacks.toList().forEach { it.onBuffering() }
                }
                Player.STATE_READY -> if (!readyReported) {
                    readyReported = true
                    collector?.addPlayerLoadEvent(System.currentTimeMillis() - preparedAt)
                    msCallbacks.toList().forEach { it.onReady() }
                }
                Player.STATE_ENDED -> {
                    collector?.addPlayingEvent(fixedCurrentTime, MediastreamPlayerCollector.EventName.ENDED)
                    msCallbacks.toList().forEach { it.onEnd() }
                }
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) {
                collector?.addPlayEvent(currentPosition)
                msCallbacks.toList().forEach { it.onPlay() }
            } else if (msPlayer?.playbackState == Player.STATE_READY) {
                collector?.addPlayingEvent(fixedCurrentTime, MediastreamPlayerCollector.EventName.PAUSE)
                msCallbacks.toList().forEach { it.onPause() }
            }
        }

        override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                collector?.addPlayingEvent(oldPosition.positionMs, MediastreamPlayerCollector.EventName.SEEK)
            }
        }

        /** The stream's ID3 media events tell the DAI controller which ad is playing. */
        override fun onMetadata(metadata: Metadata) {
            val controller = daiController ?: return
            for (i in 0 until metadata.length()) {
                val frame = metadata[i] as? TextInformationFrame ?: continue
                frame.values.filter { it.startsWith("google_") }.forEach { mediaId ->
                    controller.addMediaEventToQueue(JSONObject().put("mediaId", mediaId).put("timestamp", currentPosition))
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            msCallbacks.toList().forEach { it.onError(error.message) }
        }
    }

    init {
        runSetupConfigTail(true)
    }

    /** Sets the player up for [config]; with [needReload] errors go to the callbacks at once. */
    fun setup(config: MediastreamPlayerConfig, needReload: Boolean) {
        config.needReload = needReload
        msConfig = config
        runSetupConfigTail(true)
    }

    fun initExoplayer() {
        val player = ExoPlayer.Builder(context).setBandwidthMeter(bandwidthMeter).build()
        msPlayer = player
        player.addListener(listener)
        msplayerView.player = player
    }

    fun preparePlayer(config: MediastreamPlayerConfig) {
        val player = msPlayer ?: return
        msplayerView.useController = config.showControls
        previousCurrentTime = 0L
        preparedAt = System.currentTimeMillis()
        readyReported = false
        collector?.setNewConfig(config, config.id)
        if (collector == null) collector = MediastreamPlayerCollector(this, config, config.id)
        player.setMediaItem(msMediaItem ?: createMediaItem(config))
        if (config.startAt > 0L) player.seekTo(config.startAt)
        player.playWhenReady = config.autoplay
        player.prepare()
        currentTimeTask?.stop()
        currentTimeTask = GetCurrentTimeTask().also { it.start() }
    }

    fun runOnUiThread(action: () -> Unit) = activity.runOnUiThread(action)

    fun checkNextEpisodePosition(positionMs: Long) {
        val overlay = nextEpisodeUI.overlay ?: return
        overlay.visibility = if (nextEpisodeUI.showAtMs in 1..positionMs) View.VISIBLE else View.GONE
    }

    @Suppress("FunctionName")
    fun CreateMediaItem(config: MediastreamPlayerConfig, mediaInfoConfig: MediaInfoConfig): MediaItem =
        createMediaItem(config.copy(src = mediaInfoConfig.url))

    fun addVideoUrl(url: String) {
        msVideoUrls.add(url)
    }

    /** Plays with the media audio attributes and lets the player handle audio focus. */
    fun setAudioManager(config: MediastreamPlayerConfig) {
        msPlayer?.setAudioAttributes(AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build(), true)
    }

    /**
     * Opens the DAI stream of the asset key and plays its manifest on the Mediastream host, with the
     * content url's query; the controller then polls the stream's metadata. Without a stream the
     * content url stays.
     */
    suspend fun resolveGoogleDaiFromMediaInfoConfig(mediaInfoConfig: MediaInfoConfig, config: MediastreamPlayerConfig) {
        if (mediaInfoConfig.url == null) mediaInfoConfig.url = config.src
        val format = if (mediaInfoConfig.google_dai_assetKey != null) "hls" else "dash"
        val assetKey = mediaInfoConfig.google_dai_assetKey ?: mediaInfoConfig.google_dai_assetKey_dash
        val (ok, dai, message) = fetchDaiConfig("${MediastreamDAIController.DAI_HOST}/linear/v1/$format/event/$assetKey/stream")
        if (!ok || dai?.stream_manifest == null) {
            Log.w(TAG, "DAI: $message")
            return
        }
        val daiConfig = MediastreamDAIConfig(
            id = config.id, assetKey = assetKey, stream_id = dai.stream_id, stream_manifest = dai.stream_manifest,
            polling_frequency = dai.polling_frequency ?: 10,
            environment = if (config.environment == MediastreamPlayerConfig.Environment.DEV) MediastreamDAIConfig.Environment.DEV else MediastreamDAIConfig.Environment.PRODUCTION
        )
        releaseDai()
        daiController = MediastreamDAIController(daiConfig).also { controller ->
            controller.setMediastreamPlayer(this)
            mediaInfoConfig.url = controller.getFixedUrl(mediaInfoConfig.url?.let { Uri.parse(it).query }?.let { "?$it" } ?: "")
            controller.startPoller()
        }
    }

    /** Shows or hides the button that opens the current DAI ad's click-through page. */
    fun showDaiClickerView(visible: Boolean) = runOnUiThread {
        val clicker = daiClickerView ?: TextView(context).apply {
            text = context.getString(R.string.dai_learn_more)
            setOnClickListener {
                daiController?.getClickthroughUrl()?.takeIf { it.isNotEmpty() }?.let { url ->
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                        // No installed app can open this URL; the tap is ignored.
                    }
                }
            }
            msplayerView.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
            daiClickerView = this
        }
        clicker.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun releaseDai() {
        daiController?.stopPollerPing()
        daiController?.stopVerifyMediaPing()
        daiController?.cancelServiceScope()
        daiController = null
    }

    /** True when [host] resolves to a routable address (ad blockers answer 0.0.0.0 or nothing). */
    suspend fun adBlockCheck(context: Context, host: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val address = InetAddress.getByName(host)
            !address.isAnyLocalAddress && !address.isLoopbackAddress
        } catch (e: Exception) {
            false
        }
    }

    /** This player holds no IMA ads loaders of its own, so there is nothing to free. */
    fun releaseServerSideAdsLoader() {}

    fun releaseAdsLoader() {}

    fun setProgressBarVisibility(visible: Boolean) {
        msplayerView.setShowBuffering(if (visible) PlayerView.SHOW_BUFFERING_ALWAYS else PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
    }

    fun setupMessageLayoutDismissButton(container: View) {
        container.findViewById<View>(R.id.message_dismiss_button)?.setOnClickListener {
            container.findViewById<View>(R.id.message_layout)?.visibility = View.GONE
        }
    }

    /** Attaches the interactive overlay's adapter to the player view and its player. */
    fun initializeITG() {
        itgAdapter?.release()
        val player = msPlayer ?: return
        itgAdapter = ITGMedia3PlayerAdapter(msplayerView, WeakReference(itgDelegateForwarder)).also { it.onPlayerReady(player) }
    }

    fun addPlayerCallback(callback: MediastreamPlayerCallback) {
        if (callback !in msCallbacks) msCallbacks.add(callback)
        callback.playerViewReady(msplayerView)
        pendigEmbedError?.let { callback.onEmbedErrors(it); pendigEmbedError = null }
        pendingError?.let { callback.onError(it); pendingError = null }
    }

    fun play() { msPlayer?.play() }

    fun pause() { msPlayer?.pause() }

    fun seekTo(positionMs: Long) { msPlayer?.seekTo(positionMs) }

    val currentPosition: Long get() = msPlayer?.currentPosition ?: 0L

    fun getDuration(): Long = msPlayer?.duration?.takeIf { it != C.TIME_UNSET } ?: 0L

    fun enterFullscreen(enteredForPip: Boolean = false) {
        if (isFullscreen) return
        isFullscreen = true
        msCallbacks.toList().forEach { it.onFullscreen(enteredForPip) }
    }

    fun exitFullscreen() {
        if (!isFullscreen) return
        isFullscreen = false
        msCallbacks.toList().forEach { it.offFullscreen() }
    }

    /** The reels feed's close button: the host hears it. */
    fun dismissButton() {
        msCallbacks.toList().forEach { it.onDismissButton() }
    }

    /** Stops playback, detaches the player from its view and frees it, and the reels feed's. */
    fun releasePlayer() {
        reelsHandler?.release()
        val player = msPlayer ?: return
        itgAdapter?.release()
        itgAdapter = null
        currentTimeTask?.stop()
        currentTimeTask = null
        releaseDai()
        collector?.stopCollector()
        collector = null
        msPlayer = null
        player.removeListener(listener)
        player.stop()
        if (msplayerView.player === player) msplayerView.player = null
        player.release()
        msCallbacks.toList().forEach { it.onPlayerClosed() }
    }

    private fun createMediaItem(config: MediastreamPlayerConfig): MediaItem {
        val source = Uri.parse(config.src ?: "").let { uri ->
            val token = config.accessToken
            if (token.isNullOrBlank()) uri else uri.buildUpon().appendQueryParameter("access_token", token).build()
        }
        val builder = MediaItem.Builder().setUri(source)
        if (config.type == MediastreamPlayerConfig.VideoTypes.LIVE) {
            builder.setLiveConfiguration(MediaItem.LiveConfiguration.Builder().build())
        }
        config.drmLicenseUrl?.takeIf { it.isNotBlank() }?.let { licenseUrl ->
            builder.setDrmConfiguration(
                MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                    .setLicenseUri(licenseUrl)
                    .setLicenseRequestHeaders(config.drmHeaders)
                    .build()
            )
        }
        return builder.build()
    }

    private fun findPlayerView(view: ViewGroup): PlayerView? {
        if (view is PlayerView) return view
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            if (child is PlayerView) return child
            if (child is ViewGroup) findPlayerView(child)?.let { return it }
        }
        return null
    }
}

/** Resolves the content of the current config and prepares the player unless a check stops it. */
suspend fun setupConfigLaunchBody(player: MediastreamPlayer) {
    val config = player.msConfig ?: return
    player.mediaInfoConfig = MediastreamPlayer.MediaInfoConfig(url = config.src, video_id = config.id)
    try {
        player.checkAndPreparePlayer(player.coroutineScope, config)
    } catch (e: Throwable) {
        player.msCallbacks.toList().forEach { it.onError(e.message) }
    }
}
