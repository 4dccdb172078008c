/*
 * Shows one reel in a vertical pager: a content video on an ExoPlayer borrowed from PlayerPool, or
 * an IMA ad on an ExoPlayer this holder builds and releases itself. Attaching to the window asks
 * the pool for a player, which arrives through setupPlayer; detaching pauses, flushes telemetry
 * and gives players back. bindData and setupPlayer share a lock so a pool delivery and a rebind
 * cannot interleave. One Player.Listener serves both players, feeding ReelsPlayerCollector for
 * content, forwarding callbacks only for the active reel, and turning an ad's end or failure into
 * one onAdComplete or onAdFailed call.
 */
package am.mediastre.mediastreamplatformsdkandroid.reelsv2.viewpager

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerCallback
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerCustomizer
import am.mediastre.mediastreamplatformsdkandroid.R
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.PlayerPool
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.ReelsPlayerCollector
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.ReelsPreferencesManager
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem

import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

import com.bumptech.glide.Glide
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.android.flexbox.FlexboxLayout

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import org.json.JSONObject

/**
 * The callbacks list only hears player, ad and error events while isActiveReel is true; ppid, when
 * non-null, is set on every IMA settings object built here. The attach and detach overrides, which
 * acquire and release players, only run once this holder is registered as an attach-state listener
 * on a view.
 */
class ViewPagerMediaHolder(
    itemView: View,
    private val playerPool: PlayerPool,
    private val callbacks: List<MediastreamPlayerCallback>? = null,
    private val ppid: String? = null
) : RecyclerView.ViewHolder(itemView), View.OnAttachStateChangeListener {

    // Shared listener for the content and ad players
    private val playerListener: Player.Listener

    // UI components
    private val preferencesManager = ReelsPreferencesManager.getInstance(itemView.context)
    /**
     * Root of the item layout; the programmatic ad overlay is added to it the first time
     * showAdOverlay runs.
     */
    private val root: FrameLayout = itemView.findViewById(R.id.reels_item_root)
    val playerView: PlayerView = itemView.findViewById(R.id.player_view)
    /**
     * The thumbnail lives inside the PlayerView layout, so it is looked up lazily on first use
     * rather than from itemView at construction.
     */
    private val thumbnailView: ImageView by lazy { playerView.findViewById(R.id.thumbnail_view) }
    private val loadingIndicator: ProgressBar = itemView.findViewById(R.id.loading_indicator)
    private val playPauseIndicator: ImageView = itemView.findViewById(R.id.reels_play_pause_indicator)
    private val backButton: FrameLayout = itemView.findViewById(R.id.reels_back_button)
    private val muteButton: FrameLayout = itemView.findViewById(R.id.reels_mute_button)
    private val muteIcon: ImageView = itemView.findViewById(R.id.reels_mute_icon)
    private val visibilityButton: FrameLayout = itemView.findViewById(R.id.reels_visibility_button)
    private val visibilityIcon: ImageView = itemView.findViewById(R.id.reels_visibility_icon)

    // Lazy accessors for views inside the PlayerView controller layout
    private val controllerRoot: FrameLayout by lazy {
        playerView.findViewById(R.id.reels_controller_root)
    }
    /**
     * Parent of title, description and date; bindContent shows it only for videos, and it is the
     * scene root for the description expand animation.
     */
    private val contentOverlay: LinearLayout by lazy {
        playerView.findViewById(R.id.reels_content_overlay)
    }
    private val tagsContainer: FlexboxLayout by lazy {
        playerView.findViewById(R.id.reels_tags_container)
    }
    private val titleText: TextView by lazy {
        playerView.findViewById(R.id.reels_title)
    }
    private val descriptionText: TextView by lazy {
        playerView.findViewById(R.id.reels_description)
    }
    private val dateText: TextView by lazy {
        playerView.findViewById(R.id.reels_date)
    }

    /**
     * Pooled content player; non-null from setupPlayer until releasePlayer hands it back. Ads
     * never use it.
     */
    private var exoPlayer: ExoPlayer? = null
    /**
     * Mute volume, collector creation and the listener's duration and position reads all go
     * through this field rather than exoPlayer or adPlayer.
     */
    private var currentPlayer: ExoPlayer? = null // For telemetry - can be content or ad player
    private var collector: ReelsPlayerCollector? = null
    /**
     * Guards the one-off player load event; releaseCollector resets it so the next collector can
     * send its own.
     */
    private var hasTrackedLoad: Boolean = false
    /**
     * Updated on every position discontinuity and reset to 0 when the collector is released.
     */
    private var lastPosition: Long = 0L

    /**
     * Flipped by taps on the description and reset to collapsed on every video bind.
     */
    private var isDescriptionExpanded = false
    /**
     * Assigned by bindData and read by setupPlayer, so bindData must run before the pool delivers
     * a player.
     */
    private lateinit var mediaSource: MediaSource
    private var currentReelItem: ReelItem? = null

    /**
     * Mirrors the last value given to updateMuteIcon; the actual volume is taken from
     * preferencesManager.
     */
    private var isMuted: Boolean = false
    var onMuteClick: (() -> Unit)? = null
    var onBackClick: (() -> Unit)? = null
    var onVisibilityToggle: (() -> Unit)? = null
    var onTap: (() -> Unit)? = null
    /**
     * Receives the adapter position read 1500 ms after a content playback error, so the owner can
     * move past the failing reel.
     */
    var onError: ((Int) -> Unit)? = null

    // Ad-specific fields
    private var adPlayer: ExoPlayer? = null
    /**
     * Created per ad setup and replaced on reloadAd; released together with adPlayer in
     * releaseAdPlayer.
     */
    private var imaAdsLoader: ImaAdsLoader? = null
    /**
     * Kept so reloadAd can rebuild the ad source without the ReelItem.
     */
    private var currentAdMediaItem: MediaItem? = null
    private var adMediaSourceFactory: DefaultMediaSourceFactory? = null
    /**
     * Built once per holder on the first showAdOverlay call and reused for every later ad.
     */
    private var adOverlayContainer: LinearLayout? = null
    private var adTitleView: TextView? = null
    private var adDescriptionView: TextView? = null
    // Ensures only one terminal ad event (complete or failed) is dispatched per bound ad.
    @Volatile private var adTerminalEventDispatched = false

    // Guards data binding against player setup from the pool.
    private val bindLock = Any()
    /**
     * Incremented on each bindData call while bindLock is held.
     */
    @Volatile private var bindSequence: Long = 0L

    /**
     * Set by setActive; gates callback forwarding, error handling and network resume.
     */
    @Volatile private var isActiveReel: Boolean = false
    /**
     * Set by pauseDueToNetwork; while true, taps are dropped. Cleared by resumeAfterNetwork, on
     * detach and when a new reel is bound.
     */
    @Volatile private var isPausedDueToNetwork: Boolean = false

    /**
     * True between onViewAttachedToWindow and onViewDetachedFromWindow; setupPlayer and ad
     * listeners ignore work while false.
     */
    private var isInView: Boolean = false
    /**
     * Set when playIfPossible finds no player at all; setupPlayer plays and clears it once the
     * pool delivers one.
     */
    @Volatile private var pendingPlayRequestUponSetupPlayer: Boolean = false

    // Internal state
    private var hasVideoStarted: Boolean = false
    /**
     * Reset only when a different reel is bound. Example: bind at 1000 ms and first READY at 1450
     * ms gives playerLoadTime 450 ms.
     */
    private var bindStartTime: Long = 0L
    private var playerLoadTime: Long = 0L
    /**
     * Kept so a new tap can cancel a fade that is still running.
     */
    private var playPauseAnimator: ObjectAnimator? = null

    // Pending ad reload task, cancelled on terminal ad events
    private var reloadAdRunnable: Runnable? = null

    /**
     * Read-only alias of exoPlayer used by the play and resume paths.
     */
    private val player: ExoPlayer? get() = exoPlayer

    companion object {
        private const val TAG = "ReelsV2ViewPagerMediaHolder"
    }

    init {
        // FIT letterboxes the video inside the view instead of cropping it.
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

        // Initialize player listener
        playerListener = object : Player.Listener {
            // Shared by content and ad players; the ad or content branch is chosen from
            // currentReelItem.isAd, not from which player fired.
            override fun onPlaybackStateChanged(playbackState: Int) {
                Log.e(TAG, "[Reels Debug] onPlaybackStateChanged: itemid: ${currentReelItem?.id}, playbackState: $playbackState")

                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        // Show loading indicator only if video hasn't started yet
                        if (!hasVideoStarted) {
                            // The spinner appears only before first playback; mid-playback
                            // buffering leaves the video frame visible.
                            loadingIndicator.visibility = View.VISIBLE
                        }

                        if (currentReelItem?.isAd == false && collector != null){
                            // Buffering start is recorded only for content with a collector;
                            // before the first play creates one, nothing is recorded.
                            collector?.setBufferingInit(System.currentTimeMillis())
                        }

                        if (isActiveReel) {
                            callbacks?.forEach { it?.onBuffering() }
                        }
                    }
                    // READY can follow a seek, a loop or a rebuffer as well as the first load.
                    Player.STATE_READY -> {
                        // Hide thumbnail and loading once the player is ready.
                        val _player = currentPlayer
                        val _playWhenReady = _player?.playWhenReady == true
                        thumbnailView.visibility = View.GONE
                        loadingIndicator.visibility = View.GONE
                        hasVideoStarted = true

                        // For ads, hide the thumbnail again shortly after if the same ad is still bound.
                        if (currentReelItem?.isAd == true) {
                            val adId = currentReelItem?.id
                            itemView.postDelayed({
                                if (currentReelItem?.id == adId) {
                                    thumbnailView.visibility = View.GONE
                                    loadingIndicator.visibility = View.GONE
                                }
                            }, 100L)
                        }

                        // Track player load time
                        if (!hasTrackedLoad && currentReelItem?.isAd == false && playerLoadTime == 0L) {
                            playerLoadTime = System.currentTimeMillis() - bindStartTime
                        }

                        if (isActiveReel) {
                            callbacks?.forEach { it?.onReady() }
                        }
                    }
                    // Content players use REPEAT_MODE_ONE and loop without entering ENDED, so in
                    // practice this branch is reached by ads, which play with REPEAT_MODE_OFF;
                    // content loops are counted in onPositionDiscontinuity.
                    Player.STATE_ENDED -> {
                        // Track video completion event
                        if (currentReelItem?.isAd == false && collector != null) {
                            val videoDuration = currentPlayer?.duration ?: 0L
                            collector?.addPlayingEvent(videoDuration)
                            collector?.addContentEndEvent(videoDuration)
                            collector?.track()
                        }

                        if (isActiveReel) {
                            callbacks?.forEach { it?.onEnd() }
                        }

                        // An ad reaching its end counts as completed
                        if (currentReelItem?.isAd == true) {
                            // Completion goes through the once-only dispatcher, since IMA events
                            // such as ALL_ADS_COMPLETED can also report the same ad as finished.
                            dispatchAdCompleteOnce("STATE_ENDED")
                        }
                    }

                }
            }

            // Fires for both players; play and pause callbacks reach listeners only for the active
            // reel.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (!isPlaying) {
                    val _state = currentPlayer
                    if (_state == null || _state.playbackState != Player.STATE_BUFFERING) {
                        val suppression = currentPlayer
                        if (suppression == null || suppression.playWhenReady) {
                            currentPlayer?.playbackSuppressionReason
                        }
                    }
                }

                // Hide thumbnail when playback actually starts
                if (isPlaying) {
                    thumbnailView.visibility = View.GONE
                }

                if (isPlaying) {
                    if (isActiveReel) {
                        callbacks?.forEach { it?.onPlay() }
                    }
                } else {
                    if (isActiveReel) {
                        callbacks?.forEach { it?.onPause() }
                    }
                }

                // Track play events using currentPlayer for collector
                if (currentReelItem?.isAd == false && isPlaying) {
                    // The collector is created at the first real play, because it needs
                    // currentPlayer and a tracking-enabled config. The load event is sent once,
                    // and only after READY has measured a load time.
                    initCollectorIfNeeded()
                    if (collector != null) {
                        val currentPosition = currentPlayer?.currentPosition ?: 0L
                        if (!hasTrackedLoad && playerLoadTime > 0) {
                            collector?.addPlayerLoadEvent(playerLoadTime)
                            hasTrackedLoad = true
                        }
                        collector?.addPlayEvent(currentPosition)
                        // Each play records the position, so a resume after a pause is logged at
                        // the point where playback restarts.
                        collector?.startCollector()
                    }
                }
            }

            // A 0x0 size is reported before the first frame is decoded, so only a positive size
            // counts as video being shown.
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                // Hide thumbnail and loading once a valid video size exists.
                if (videoSize.width > 0 && videoSize.height > 0) {
                    thumbnailView.visibility = View.GONE
                    loadingIndicator.visibility = View.GONE
                }
            }

            // Errors from both players arrive here; every one is logged, but only the active reel
            // reacts.
            override fun onPlayerError(error: PlaybackException) {
                Log.e(
                    TAG,
                    "Player error at position $bindingAdapterPosition: ${error.message}",
                    error
                )

                // Inactive holders, such as preloaded neighbours, only log; their errors trigger
                // no callbacks and no swipe.
                if (!isActiveReel) return

                if (currentReelItem?.isAd == true) {
                    // Any pending ad reload is cancelled before this error is handled.
                    reloadAdRunnable?.let { itemView.removeCallbacks(it) }
                    reloadAdRunnable = null

                    val exoEx = error as? ExoPlaybackException
                    // Source errors get a reload and count as a completion; every other ad player
                    // error is reported through onAdFailed.
                    if (exoEx?.type == ExoPlaybackException.TYPE_SOURCE) {
                        // Ad source failure: pause the ad player, reload the ad source
                        // so it is fresh if the user comes back to this slot, and move on.
                        Log.e(TAG, "[Reels Ad] Ad source error at position $bindingAdapterPosition: ${error.message} — pausing, swiping next, reloading ad for return")
                        adPlayer?.pause()
                        reloadAd()                            // reload so ad is fresh if user returns here
                        // reloadAd ends by setting playWhenReady to true, so this call must come
                        // after it to leave the ad paused.
                        adPlayer?.setPlayWhenReady(false)     // always start paused
                        dispatchAdCompleteOnce("SOURCE_ERROR")
                    } else {
                        // Other ad player errors — drop the ad slot.
                        Log.e(TAG, "[Reels Ad] Ad player error at position $bindingAdapterPosition: ${error.message} — removing ad slot")
                        dispatchAdFailedOnce("PLAYER_ERROR")
                    }
                    return
                }

                // Content errors go out twice: as a plain message through onError and as a JSON
                // object through onPlaybackErrors.
                callbacks?.forEach {
                    it?.onError(error.message ?: "Unknown playback error")
                }

                try {
                    // JSON keys are errorCode, message, cause and position; missing messages fall
                    // back to fixed text rather than null.
                    val errorJson = JSONObject().apply {
                        put("errorCode", error.errorCode)
                        put("message", error.message ?: "Unknown error")
                        put("cause", error.cause?.message ?: "Unknown cause")
                        put("position", bindingAdapterPosition)
                    }
                    callbacks?.forEach { callback -> callback?.onPlaybackErrors(errorJson) }
                } catch (jsonException: Exception) {
                    Log.e(TAG, "Error creating error JSON", jsonException)
                }

                // bindingAdapterPosition is read when the delayed block runs, 1500 ms later. The
                // swipe is skipped if the holder has left the window or holds another reel by then.
                val errorReelId = currentReelItem?.id
                itemView.postDelayed({
                    if (!isInView || currentReelItem?.id != errorReelId) return@postDelayed
                    Log.w(TAG, "Auto-swiping to next reel due to error")
                    // The position is read when the delayed block runs, so it reflects where the
                    // holder sits after any adapter change during the 1500 ms wait.
                    onError?.invoke(bindingAdapterPosition)
                }, 1500)
            }

            override fun onPositionDiscontinuity(
                oldPosition: Player.PositionInfo,
                newPosition: Player.PositionInfo,
                reason: Int
            ) {
                // Only content with a collector is tracked; ads skip telemetry but still update
                // lastPosition below.
                if (currentReelItem?.isAd == false && collector != null) {
                    when {
                        reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION -> {
                            // Video looped or transitioned - mark previous video as complete
                            val videoDuration = currentPlayer?.duration ?: 0L
                            // A loop is counted only near the end and start. Example: duration
                            // 15000, old 14800 > 14000 and new 200 < 1000 gives a completion plus
                            // a fresh play at 0; an old position of 9000 records nothing.
                            if (videoDuration > 0 && oldPosition.positionMs > videoDuration - 1000 && newPosition.positionMs < 1000) {
                                collector?.addPlayingEvent(videoDuration)
                                collector?.addContentEndEvent(videoDuration)
                                collector?.addPlayEvent(0L)
                                collector?.track()
                            }
                        }
                        reason == Player.DISCONTINUITY_REASON_SEEK -> {
                            // Seek
                            collector?.addPlayingEvent(oldPosition.positionMs)
                            collector?.addSeekEvent(newPosition.positionMs, oldPosition.positionMs)
                        }
                    }
                }
                lastPosition = newPosition.positionMs
            }
        }


        // Each button forwards to a callback set by the owner; an unset callback makes the click a
        // no-op.
        backButton.setOnClickListener { onBackClick?.invoke() }
        muteButton.setOnClickListener { onMuteClick?.invoke() }
        visibilityButton.setOnClickListener { onVisibilityToggle?.invoke() }

        // Intercept taps on the PlayerView's controller root for tap-to-play/pause.
        // The listener is registered after the first layout pass.
        playerView.post {
            // Taps on the controller root go to handleTap, which forwards them to onTap.
            controllerRoot.setOnClickListener {
                handleTap()
            }
        }
    }

    /**
     * Both controller taps and IMA TAPPED events end here, so ad and content taps follow the same
     * network-pause rule.
     */
    private fun handleTap() {
        // Do not dispatch tap while paused due to network
        if (isPausedDueToNetwork) {
            return
        }
        onTap?.invoke()
    }

    /**
     * Maps Media3 constants to readable names for logging; values outside the listed cases become
     * UNKNOWN(n).
     */
    private fun playbackStateLabel(state: Int): String = when (state) {
        Player.STATE_IDLE -> "IDLE"
        Player.STATE_BUFFERING -> "BUFFERING"
        Player.STATE_READY -> "READY"
        Player.STATE_ENDED -> "ENDED"
        else -> "UNKNOWN($state)"
    }

    private fun playWhenReadyChangeReasonLabel(reason: Int): String = when (reason) {
        Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST -> "USER_REQUEST"
        Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS -> "AUDIO_FOCUS_LOSS"
        Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY -> "AUDIO_BECOMING_NOISY"
        Player.PLAY_WHEN_READY_CHANGE_REASON_REMOTE -> "REMOTE"
        Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM -> "END_OF_MEDIA_ITEM"
        Player.PLAY_WHEN_READY_CHANGE_REASON_SUPPRESSED_TOO_LONG -> "SUPPRESSED_TOO_LONG"
        else -> "UNKNOWN($reason)"
    }

    private fun playbackSuppressionReasonLabel(reason: Int): String = when (reason) {
        Player.PLAYBACK_SUPPRESSION_REASON_NONE -> "NONE"
        Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS -> "TRANSIENT_AUDIO_FOCUS_LOSS"
        Player.PLAYBACK_SUPPRESSION_REASON_UNSUITABLE_AUDIO_ROUTE -> "UNSUITABLE_AUDIO_ROUTE"
        else -> "UNKNOWN($reason)"
    }

    /**
     * Returns without a collector unless all of these hold: none exists yet, the item has an
     * msConfig with trackEnable on, it has a config, it is not an ad, and currentPlayer is set.
     * The environment defaults to PRODUCTION, the account comes from config.account and falls back
     * to msConfig.accountID, and bandwidth is read from the pool's meter.
     */
    private fun initCollectorIfNeeded() {
        if (collector != null) return

        val item = currentReelItem ?: return
        val msConfig = item.msConfig ?: return
        if (!msConfig.trackEnable) return

        val cfg = item.config ?: return
        if (item.isAd) return

        val mdstrmpid = cfg.MDSTRMPID
        val mdstrmsid = cfg.MDSTRMSID
        val mdstrmuid = cfg.MDSTRMUID
        val playerInstance = currentPlayer ?: return
        val env = msConfig.environment ?: MediastreamPlayerConfig.Environment.PRODUCTION

        collector = ReelsPlayerCollector(
            playerInstance,
            itemView.context,
            mdstrmpid,
            mdstrmsid,
            mdstrmuid,
            cfg.account ?: msConfig.accountID,
            item.id,
            env,
            playerPool.bandwidthMeter
        )
    }

    /** Call when the user pauses playback so the collector records an immediate pause event. */
    fun trackManualPause() {
        // Does nothing for ads or before the first play has created a collector. Otherwise it
        // closes the playing segment, records the pause at the same position and flushes with
        // track().
        if (currentReelItem?.isAd == false && collector != null) {
            val currentPosition = currentPlayer?.currentPosition ?: 0L
            collector?.addPlayingEvent(currentPosition)
            collector?.addPauseEvent(currentPosition)
            collector?.track()
        }
    }

    /**
     * Flushes pending events before stopping, then clears the load-tracking state so the next reel
     * measures its own load time.
     */
    private fun releaseCollector() {
        collector?.apply {
            track()
            stopCollector()
            release()
        }
        collector = null
        hasTrackedLoad = false
        lastPosition = 0L
        playerLoadTime = 0L
    }


    /**
     * Ads rebuild their own player here if it was released while off-screen. Content asks the pool
     * for a player under the current adapter position; the player arrives later through
     * setupPlayer.
     */
    override fun onViewAttachedToWindow(v: View) {
        isInView = true

        if (currentReelItem?.isAd == true) {
            if (adPlayer == null) {
                currentReelItem?.let {
                    setupAdPlayer(it)
                }
            }
            return
        }

        // Only acquire a player if we don't already have one
        if (player == null && adPlayer == null) {
            // Skipped when any player is already held, so repeated attaches do not request a
            // second pooled player.
            playerPool.acquirePlayer(bindingAdapterPosition, ::setupPlayer)
        }
    }

    /**
     * Order matters: playback is paused first, then the collector does its final track() while its
     * player is still held, and only then are both players released.
     */
    override fun onViewDetachedFromWindow(v: View) {
        isInView = false
        isPausedDueToNetwork = false
        // 1. Pause playback in all possible cases
        exoPlayer?.pause()
        adPlayer?.pause()

        releaseCollector()

        // 2. Release content player back to pool
        releasePlayer(exoPlayer)

        // 3. Release ad player
        releaseAdPlayer()
    }

    /**
     * A rebind with the same reel id keeps the collector, the prepared media and the loading
     * state, and only refreshes text, thumbnail and time bar colours. A different id resets
     * telemetry, network pause, the ad terminal flag and the cover views.
     */
    fun bindData(mediaSource: MediaSource, reelItem: ReelItem) {
        synchronized(bindLock) {
            // Increment bind sequence so a stale bind can be detected.
            val mySequence = ++bindSequence

            this.mediaSource = mediaSource
            // The first bind always counts as a change, since a null current item never matches an
            // id.
            val reelChanged = currentReelItem?.id != reelItem.id

            if (reelChanged) {
                // Stale data cleanup for a new reel item
                releaseCollector()
                bindStartTime = System.currentTimeMillis()
                isPausedDueToNetwork = false
                // Reset terminal dispatch so newly-bound ad can emit AD_COMPLETE/AD_FAILED.
                adTerminalEventDispatched = false
            }

            currentReelItem = reelItem

            // Reset UI state (manage loading indicator visibility)
            if (reelChanged) {
                hasVideoStarted = false
                thumbnailView.visibility = View.VISIBLE
                loadingIndicator.visibility = View.VISIBLE
            }

            // Load thumbnail
            if (reelItem.thumbnail.isNotEmpty()) {
                Glide.with(itemView.context)
                    .load(reelItem.thumbnail)
                    .into(thumbnailView)
            }

            // Bind text content (also toggles contentOverlay visibility for ad/video)
            bindContent(reelItem)

            // Apply color to time bar
            val progressBar =
                playerView.findViewById<DefaultTimeBar>(androidx.media3.ui.R.id.exo_progress)
            // The time bar is tinted from the reel's player base_color, which may be null, with
            // white as the second colour.
            MediastreamPlayerCustomizer.setupTimeBarColors(
                progressBar,
                reelItem.config?.player?.base_color,
                Color.WHITE,
                context = itemView.context
            )

            // For content videos, reuse the player we already hold.
            if (!reelItem.isAd) {
                // Without a held player nothing is prepared here; setupPlayer applies the stored
                // mediaSource when the pool delivers one. With a player, the source is swapped,
                // rewound and prepared only when the reel changed.
                if (exoPlayer != null && mySequence == bindSequence) {
                    // Only set a new media source if the reel changed
                    if (reelChanged) {
                        exoPlayer?.setMediaSource(mediaSource)
                        exoPlayer?.seekTo(0)
                        exoPlayer?.prepare()
                    }
                }
            } else {
                // It's an ad, set up the ad player
                setupAdPlayer(reelItem)
            }
        }
    }

    /**
     * Sets texts and visibility per mode, then applies the saved metadata preference last so it
     * decides the final visibility of each field.
     */
    private fun bindContent(item: ReelItem) {
        if (item.isAd) {
            // ── AD MODE ──────────────────────────────────────────────────────────
            // Hide all content metadata — ad player owns the screen
            titleText.visibility = View.GONE
            descriptionText.visibility = View.GONE
            dateText.visibility = View.GONE
            tagsContainer.visibility = View.GONE
            tagsContainer.removeAllViews()

            // Show the reel's own title/description in the ad overlay when the flags allow it.
            val adTitle = if (item.showAdTitle && item.title.isNotEmpty()) item.title else ""
            val description = item.description
            val adDescription = if (item.showAdDescription && !description.isNullOrEmpty()) description else ""
            // Posting shows the overlay on the next main loop pass instead of inside this bind.
            itemView.post {
                showAdOverlay(adTitle, adDescription)
            }
        } else {
            // ── VIDEO MODE ───────────────────────────────────────────────────────
            titleText.text = item.title
            isDescriptionExpanded = false

            // Restore default collapsed text for video
            descriptionText.text = item.description
            // Every video bind starts collapsed at 4 lines; taps toggle between 4 and 8.
            descriptionText.maxLines = 4

            setupExpandableDescription(item.description)
            dateText.text = formatDate(item.date)
            bindTags(item.tags)

            // Hide ad overlay when switching from ad to video (recycled holder)
            hideAdOverlay()
        }

        // Show contentOverlay (title + description + date) for videos — hide for ads.
        contentOverlay.visibility = if (item.isAd) View.GONE else View.VISIBLE

        // Apply current visibility state
        val isVisible = preferencesManager.isMetadataVisible
        toggleMetadataVisibility(isVisible)
    }

    /**
     * A null or empty description clears any listener left from a previous reel on this recycled
     * holder, so tapping does nothing.
     */
    private fun setupExpandableDescription(description: String?) {
        if (description.isNullOrEmpty()) {
            descriptionText.setOnClickListener(null)
            return
        }

        // Each tap animates the line-count change over 300 ms, using the content overlay as the
        // transition root so sibling views move smoothly.
        descriptionText.setOnClickListener {
            isDescriptionExpanded = !isDescriptionExpanded
            val container: ViewGroup = contentOverlay
            val transition = AutoTransition().apply {
                duration = 300
                interpolator = DecelerateInterpolator()
            }
            TransitionManager.beginDelayedTransition(container, transition)
            descriptionText.maxLines = if (isDescriptionExpanded) 8 else 4
        }
    }

    /**
     * Old tag views are always removed first. Example: 14 tags with maxAllowedReelsTags 10 shows
     * the first 10, each uppercased as a bold chip with right and bottom spacing.
     */
    private fun bindTags(tags: List<String>?) {
        // Clear existing tag views
        tagsContainer.removeAllViews()

        if (tags.isNullOrEmpty()) {
            tagsContainer.visibility = View.GONE
            return
        }

        tagsContainer.visibility = View.VISIBLE

        // Limit tags based on maxAllowedReelsTags config (default=10)
        val maxTags = currentReelItem?.msConfig?.maxAllowedReelsTags ?: 10
        val limitedTags = tags.take(maxTags)

        val context = itemView.context
        val paddingH = context.resources.getDimensionPixelSize(R.dimen.reels_tag_padding_horizontal)
        val paddingV = context.resources.getDimensionPixelSize(R.dimen.reels_tag_padding_vertical)
        val margin = context.resources.getDimensionPixelSize(R.dimen.reels_tag_spacing)

        for (tagText in limitedTags) {
            val tagView = TextView(context).apply {
                text = tagText.uppercase()
                setTextColor(ContextCompat.getColor(context, R.color.reels_tag_text))
                textSize = 12f
                typeface = Typeface.DEFAULT_BOLD
                background = ContextCompat.getDrawable(context, R.drawable.reels_tag_background)
                setPadding(paddingH, paddingV, paddingH, paddingV)
            }

            val params = FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, 0, margin, margin)
            }

            tagsContainer.addView(tagView, params)
        }
    }

    /**
     * Tries in order: rebuild a released ad player, play an existing ad player, play content
     * through the pool, or queue the request for setupPlayer.
     */
    fun playIfPossible() {
        // Re-setup ad player if it was released while off-screen.
        val item = currentReelItem
        // The return skips an explicit play. setupAdPlayer starts playback itself when the holder
        // is in view and active; otherwise a later call here plays the ad player it set up.
        if (item != null && item.isAd && adPlayer == null && isInView) {
            setupAdPlayer(item)
            return
        }

        // play() returns Unit, so the return runs whenever adPlayer is non-null and content
        // playback is never attempted for ads.
        adPlayer?.play()?.also { return }

        player?.let { player ->
            playerPool.play(player)
        }
        // No player available yet: queue the play request until a player is set up.
        if (player == null && adPlayer == null) {
            pendingPlayRequestUponSetupPlayer = true
        }
    }

    /**
     * Release the ad player if one is currently active.
     */
    fun releaseAdPlayerIfNeeded() {
        if (adPlayer != null) {
            releaseAdPlayer()
        }
    }

    /**
     * Pauses whichever player is held; no telemetry pause event is recorded here, unlike
     * trackManualPause.
     */
    fun pause() {
        exoPlayer?.pause()
        adPlayer?.pause()
    }

    /**
     * Only the active holder forwards callbacks, reacts to player errors and resumes after a
     * network pause.
     */
    fun setActive(active: Boolean) {
        isActiveReel = active
    }

    /**
     * Repeated calls while already paused do nothing.
     */
    fun pauseDueToNetwork() {
        if (!isPausedDueToNetwork) {
            isPausedDueToNetwork = true
            // Pause any playing media to avoid buffering while offline
            exoPlayer?.pause()
            adPlayer?.pause()
        }
    }

    /**
     * The flag is cleared even for inactive holders, so their taps work again, but only the active
     * reel restarts playback, ad player first.
     */
    fun resumeAfterNetwork() {
        if (isPausedDueToNetwork) {
            isPausedDueToNetwork = false
            // Only resume if this holder is currently active
            if (isActiveReel) {
                adPlayer?.play()?.also { return }

                player?.let { player ->
                    playerPool.play(player)
                }
            }
        }
    }

    /**
     * A null argument falls back to exoPlayer when returning to the pool. The holder then forgets
     * its content player and shows thumbnail and spinner again until the next player reaches
     * READY.
     */
    private fun releasePlayer(player: ExoPlayer?) {
        player?.removeListener(playerListener)
        playerPool.releasePlayer(bindingAdapterPosition, player ?: exoPlayer)
        exoPlayer = null
        currentPlayer = null // Clear telemetry reference
        playerView.player = null
        hasVideoStarted = false

        thumbnailView.visibility = View.VISIBLE
        loadingIndicator.visibility = View.VISIBLE
    }

    /**
     * Called when the pool assigns a player to this holder.
     *
     * Validates that the player is still meaningful for this holder
     * (not stale from a type change or released holder) before attaching.
     */
    internal fun setupPlayer(player: ExoPlayer) {
        // Runs under bindLock so it cannot interleave with bindData. A player for a holder that
        // now shows an ad goes straight back to the pool; one arriving off-screen is released
        // through releasePlayer, which also clears the view.
        synchronized(bindLock) {
            if (currentReelItem?.isAd == true || adPlayer != null) {
                // Holder is now showing an ad — stale assignment from pool.
                playerPool.releasePlayer(bindingAdapterPosition, player)
                return
            }
            if (!isInView) {
                // Holder is off-screen — return the player so the pool can recycle it.
                releasePlayer(player)
                return
            }



            // A different player already held is handed back first, so the holder never keeps two
            // pooled players.
            if (player != this.exoPlayer) {
                releasePlayer(this.exoPlayer)
            }
            player.addListener(playerListener)

            // Content loops forever; onPositionDiscontinuity detects each wrap for telemetry.
            player.repeatMode = Player.REPEAT_MODE_ONE

            player.setMediaSource(mediaSource)
            player.seekTo(player.currentPosition)

            this.exoPlayer = player
            currentPlayer = player // Set for telemetry
            // The player is attached to the view and the controller shown, so the overlay views
            // inside the controller layout become visible.
            player.prepare()
            playerView.player = player
            playerView.showController()

            // Runs after currentPlayer is set, because applyGlobalMuteState sets the volume on
            // currentPlayer.
            applyGlobalMuteState()

            if (pendingPlayRequestUponSetupPlayer) {
                playerPool.play(player)
                pendingPlayRequestUponSetupPlayer = false
            }
        }
    }


    /**
     * Errors from an off-screen holder are ignored. Otherwise any pending reload is cancelled,
     * active holders forward the IMA error, and the slot is reported once through onAdFailed.
     */
    private fun createAdErrorListener(): AdErrorEvent.AdErrorListener =
        AdErrorEvent.AdErrorListener { adErrorEvent ->
            if (!isInView) return@AdErrorListener

            reloadAdRunnable?.let { itemView.removeCallbacks(it) }
            reloadAdRunnable = null

            if (isActiveReel) {
                callbacks?.forEach { it?.onAdErrorEvent(adErrorEvent.error) }
            }

            Log.e(
                TAG,
                "[Reels Ad] Ad error at position $bindingAdapterPosition: ${adErrorEvent.error?.message} — removing ad slot"
            )

            dispatchAdFailedOnce("AD_ERROR_EVENT")
        }

    /**
     * AD_PROGRESS is left out of both logs and callbacks; every other event type is forwarded to
     * callbacks for the active reel.
     */
    private fun createAdEventListener(): AdEvent.AdEventListener = AdEvent.AdEventListener { adEvent ->
        if (!isInView) {
            return@AdEventListener
        }
        if (adEvent.type != AdEvent.AdEventType.AD_PROGRESS) { // suppress noisy progress logs
            Log.w(
                TAG,
                "[Reels Ad] IMA event at position $bindingAdapterPosition: ${adEvent.type}"
            )
        }

        if (isActiveReel) {
            if (adEvent.type != AdEvent.AdEventType.AD_PROGRESS) {
                callbacks?.forEach { it?.onAdEvents(adEvent.type) }
            }
        }
        when (adEvent.type) {
            // Title and description are shown only while the holder still holds an ad item, since
            // the event may arrive after a rebind.
            AdEvent.AdEventType.LOADED -> {
                // Show ad title and description as an overlay within the ad content area
                try {
                    val ad = adEvent.ad
                    if (ad != null) {
                        val reelItem = currentReelItem
                        if (reelItem?.isAd == true) {
                            Log.w(
                                TAG,
                                "[Reels Ad] Ad LOADED at position $bindingAdapterPosition, title=${ad.title?.take(30)}"
                            )

                            // Prefer ad-provided metadata but default to reel content when empty
                            // Respect per-ad flags: if the show flag is off, pass an empty string
                            val adTitle = if (reelItem.showAdTitle) {
                                // Example: with showAdTitle on and an ad title that is blank, the
                                // reel's own title is shown; with the flag off, an empty string
                                // hides the title view.
                                ad.title?.takeIf { !it.isNullOrBlank() } ?: reelItem.title
                            } else ""

                            val adDescription = if (reelItem.showAdDescription) {
                                ad.description?.takeIf { !it.isNullOrBlank() } ?: reelItem.description ?: ""
                            } else ""

                            itemView.post { showAdOverlay(adTitle, adDescription) }
                        }
                    }
                } catch (e: Exception) {
                    Log.e(
                        TAG,
                        "[Reels Ad] Error handling ad LOADED event: ${e.message}"
                    )
                }
            }

            // Routed through handleTap so an ad tap toggles play and pause like a content tap and
            // is dropped during a network pause.
            AdEvent.AdEventType.TAPPED -> {
                Log.w(
                    TAG,
                    "[Reels Ad] Ad TAPPED at position $bindingAdapterPosition"
                )
                // Bubble up the tap to fragment so it can toggle play/pause consistently
                handleTap()
            }

            // Both types are treated as completion; dispatchAdCompleteOnce drops whichever arrives
            // second.
            AdEvent.AdEventType.ALL_ADS_COMPLETED,
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                Log.w(
                    TAG,
                    "[Reels Ad] Ad complete at position $bindingAdapterPosition -> swipe next"
                )
                reloadAdRunnable?.let { itemView.removeCallbacks(it) }
                reloadAdRunnable = null
                dispatchAdCompleteOnce(adEvent.type.name)
            }

            // A skip also counts as completion, so the owner handles it the same as a finished ad.
            AdEvent.AdEventType.SKIPPED -> {
                Log.w(
                    TAG,
                    "[Reels Ad] Ad skipped at position $bindingAdapterPosition -> swipe next"
                )
                reloadAdRunnable?.let { itemView.removeCallbacks(it) }
                reloadAdRunnable = null
                dispatchAdCompleteOnce("SKIPPED")
            }


            else -> {}
        }
    }

    /**
     * The container and its two text views are created once per holder and reused afterwards. A
     * view with blank text is hidden, and the container shows only if the metadata preference is
     * on and at least one text is present; bringToFront keeps it above the PlayerView.
     */
    private fun showAdOverlay(title: String?, description: String?) {
        try {
            if (adOverlayContainer == null) {
                adOverlayContainer = LinearLayout(itemView.context).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(dpToPx(16), 0, dpToPx(16), dpToPx(16))
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.BOTTOM
                    }
                }

                adTitleView = TextView(itemView.context).apply {
                    textSize = 16f
                    setTextColor(Color.WHITE)
                    typeface = Typeface.DEFAULT_BOLD
                    setShadowLayer(4f, 0f, 0f, Color.BLACK)
                }

                adDescriptionView = TextView(itemView.context).apply {
                    textSize = 14f
                    setTextColor(Color.WHITE)
                    setShadowLayer(4f, 0f, 0f, Color.BLACK)
                    setPadding(0, dpToPx(8), 0, 0)
                }

                adOverlayContainer?.addView(adTitleView)
                adOverlayContainer?.addView(adDescriptionView)
                root.addView(adOverlayContainer)
            }

            val hasTitle = !title.isNullOrBlank()
            val hasDescription = !description.isNullOrBlank()

            adTitleView?.apply {
                text = title
                visibility = if (hasTitle) View.VISIBLE else View.GONE
            }

            adDescriptionView?.apply {
                text = description
                visibility = if (hasDescription) View.VISIBLE else View.GONE
            }

            adOverlayContainer?.apply {
                // Respect both the metadata visibility preference AND per-ad text area flags.
                visibility = if (preferencesManager.isMetadataVisible && (hasTitle || hasDescription)) View.VISIBLE else View.GONE
                bringToFront()
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error showing ad overlay: ${e.message}")
        }
    }

    /**
     * Only hides the container; its views stay attached for reuse by the next ad.
     */
    private fun hideAdOverlay() {
        try {
            adOverlayContainer?.visibility = View.GONE
        } catch (e: Exception) {
            Log.e("AdOverlay", "Error hiding ad overlay: ${e.message}")
        }
    }

    /**
     * Truncates toward zero. Example: 16 dp at density 2.625 gives 42 px.
     */
    private fun dpToPx(dp: Int): Int {
        val density = itemView.context.resources.displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * Null or empty input returns null, which hides dateText. Example: "2025-12-27T15:30:00"
     * becomes "12-27-2025"; parse(String) ignores text after the seconds, and unparseable input is
     * returned unchanged. Output uses the device's default time zone, so a UTC time near midnight
     * can show as the neighbouring day.
     */
    private fun formatDate(dateString: String?): String? {
        if (dateString.isNullOrEmpty()) return null
        return try {
            // Parse the input as UTC and output it as "MM-dd-yyyy" (e.g. 12-27-2025).
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
            
            val date = inputFormat.parse(dateString)
            
            val outputFormat = SimpleDateFormat("MM-dd-yyyy", Locale.US)
            
            if (date != null) {
                outputFormat.format(date)
            } else {
                dateString
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing date: $dateString", e)
            dateString
        }
    }

    /**
     * Needs an existing ad player and a saved media item, otherwise it returns silently. It swaps
     * in a new ads loader and source factory, stops the player, sets the new source, hands IMA the
     * player before prepare, reapplies mute and sets playWhenReady. Failures are only logged.
     */
    private fun reloadAd() {
        val currentAdPlayer = adPlayer ?: return
        val adMediaItem = currentAdMediaItem ?: return

        Log.w(TAG, "[Reels Ad] reloadAd at position $bindingAdapterPosition")

        try {
            // Replace the ads loader with a fresh one
            imaAdsLoader?.release()

            val imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings().apply {
                ppid?.let { setPpid(it) }
            }
            imaAdsLoader = ImaAdsLoader.Builder(itemView.context)
                .setAdUiElements(emptySet())
                .setImaSdkSettings(imaSdkSettings)
                .setAdEventListener(createAdEventListener())
                .setAdErrorListener(createAdErrorListener())
                .build()

            val factory = DefaultMediaSourceFactory(itemView.context)
                .setDataSourceFactory(DefaultDataSource.Factory(itemView.context))
                .setLocalAdInsertionComponents({ _ -> imaAdsLoader }, playerView)

            currentAdPlayer.stop()
            currentAdPlayer.setMediaSource(factory.createMediaSource(adMediaItem))
            imaAdsLoader?.setPlayer(currentAdPlayer)
            currentAdPlayer.prepare()
            applyGlobalMuteState()
            currentAdPlayer.setPlayWhenReady(true)
            Log.w(TAG, "[Reels Ad] reloadAd ok at position $bindingAdapterPosition")
        } catch (e: Exception) {
            Log.e(TAG, "[Reels Ad] reloadAd failed at position $bindingAdapterPosition", e)
        }
    }

    /**
     * Always a full teardown first: pending reload cancelled, terminal flag reset, old ad player
     * and loader released, and any pooled content player returned, so a holder never runs both
     * kinds at once.
     */
    private fun setupAdPlayer(reelItem: ReelItem) {
        Log.w(TAG, "[Reels Ad] setupAdPlayer at position $bindingAdapterPosition")
        // Defensive cleanup: cancel any previous reload runnable and allow new ad events
        reloadAdRunnable?.let { itemView.removeCallbacks(it) }
        reloadAdRunnable = null
        adTerminalEventDispatched = false

        releaseAdPlayer()
        // Release any content player held by this holder
        releasePlayer(exoPlayer)

        // The cover views are hidden at once, so no thumbnail or spinner shows over the ad.
        thumbnailView.visibility = View.GONE
        loadingIndicator.visibility = View.GONE

        // Saved so reloadAd can rebuild the same ad later.
        currentAdMediaItem = reelItem.mediaItem

        val imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings().apply {
            ppid?.let { setPpid(it) }
        }
        imaAdsLoader = ImaAdsLoader.Builder(itemView.context)
            .setAdUiElements(emptySet())  // We manage our own overlay views
            .setImaSdkSettings(imaSdkSettings)
            .setAdEventListener(createAdEventListener())
            .setAdErrorListener(createAdErrorListener())
            .build()

        val factory = DefaultMediaSourceFactory(itemView.context)
            .setDataSourceFactory(DefaultDataSource.Factory(itemView.context))
            .setLocalAdInsertionComponents({ _ -> imaAdsLoader }, playerView)

        adMediaSourceFactory = factory

        val ad = ExoPlayer.Builder(itemView.context)
            .setMediaSourceFactory(factory)
            .build()
            .also { adPlayer = it }

        if (ad != null) {
            // The controller stays enabled but is not shown automatically and is not hidden by
            // touches while the ad plays.
            playerView.useController = true
            playerView.controllerAutoShow = false
            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            playerView.controllerHideOnTouch = false
            playerView.visibility = View.VISIBLE  // Force ad player visible here
            playerView.keepScreenOn = true  // Keep screen on during ad playback

            try {
                ad.addListener(playerListener)
                ad.setRepeatMode(Player.REPEAT_MODE_OFF)
                playerView.player = ad
                currentPlayer = ad // Set for telemetry - ad player is now active
                // The source is built through the factory that carries the IMA ads loader, so ads
                // are inserted into this media item.
                ad.setMediaSource(factory.createMediaSource(reelItem.mediaItem))
                // IMA receives the player before prepare()
                imaAdsLoader?.setPlayer(ad)
                ad.prepare()
                applyGlobalMuteState()

                // Force layout refresh to ensure player view is properly initialized
                playerView.post {
                    playerView.requestLayout()
                    playerView.invalidate()
                }
                // Only play immediately if this holder is in view and active.
                if (isInView && isActiveReel) {
                    ad.setPlayWhenReady(true)
                    pendingPlayRequestUponSetupPlayer = false
                } else {
                    // No play request is queued; playIfPossible starts the ad player when needed.
                    pendingPlayRequestUponSetupPlayer = false
                }
            } catch (e: Exception) {
                // Cleanup failed ad player
                ad.removeListener(playerListener)
                Log.e(TAG, "Failed to setup ad player", e)
                throw e
            }
        }
    }

    /**
     * Also resets the terminal flag, so the next ad on this holder can report completion or
     * failure again.
     */
    private fun releaseAdPlayer() {
        // Cancel any reload runnable safely
        reloadAdRunnable?.let { itemView.removeCallbacks(it) }
        reloadAdRunnable = null
        hideAdOverlay()
        adPlayer?.removeListener(playerListener)
        adPlayer?.release()
        adPlayer = null
        imaAdsLoader?.release()
        imaAdsLoader = null
        currentAdMediaItem = null
        adMediaSourceFactory = null
        adTerminalEventDispatched = false
    }

    /**
     * Notifies the ad completion at most once per bound ad.
     * Also rejects notifications with an invalid adapter position (-1 when detached).
     */
    private fun dispatchAdCompleteOnce(reason: String) {
        val reelItem = currentReelItem ?: return
        if (!reelItem.isAd) return
        if (adTerminalEventDispatched) {
            Log.w(TAG, "[Reels Ad] Ignoring duplicate ad complete for ${reelItem.id}, reason=$reason")
            return
        }
        val currentPosition = bindingAdapterPosition
        if (currentPosition == RecyclerView.NO_POSITION) {
            Log.w(TAG, "[Reels Ad] Ignoring ad complete with NO_POSITION, reason=$reason")
            return
        }
        // The flag is set only after the position check, so an attempt at NO_POSITION does not
        // block a later one.
        adTerminalEventDispatched = true
        onAdComplete?.invoke(currentPosition, reelItem.id)
    }

    /**
     * Shares the terminal flag with dispatchAdCompleteOnce, so once an ad has completed a later
     * failure is dropped, and the reverse.
     */
    private fun dispatchAdFailedOnce(reason: String) {
        val reelItem = currentReelItem ?: return
        if (!reelItem.isAd) return
        if (adTerminalEventDispatched) {
            Log.w(TAG, "[Reels Ad] Ignoring duplicate ad failure for ${reelItem.id}, reason=$reason")
            return
        }
        val currentPosition = bindingAdapterPosition
        if (currentPosition == RecyclerView.NO_POSITION) {
            Log.w(TAG, "[Reels Ad] Ignoring ad failure with NO_POSITION, reason=$reason")
            return
        }
        adTerminalEventDispatched = true
        onAdFailed?.invoke(currentPosition, reelItem.id)
    }

    // Callback for ad completion.
    var onAdComplete: ((position: Int, itemId: String) -> Unit)? = null

    // Callback for ad failures.
    var onAdFailed: ((position: Int, itemId: String) -> Unit)? = null

    /**
     * Changes only the icon and the local field; volume is set by applyGlobalMuteState.
     */
    fun updateMuteIcon(isMuted: Boolean) {
        this.isMuted = isMuted // Sync local state
        val iconRes = if (isMuted) R.drawable.ic_reels_volume_off else R.drawable.ic_reels_volume_on
        muteIcon.setImageResource(iconRes)
    }

    fun updateVisibilityIcon(isVisible: Boolean) {
        val iconRes = if (isVisible) R.drawable.ic_visibility_on else R.drawable.ic_visibility_off
        visibilityIcon.setImageResource(iconRes)
    }

    /**
     * Each field shows only when the preference is on and its value exists. Example: with the
     * preference on but no tags, tags stay hidden; the date shows only if formatDate returns
     * non-null.
     */
    fun toggleMetadataVisibility(isVisible: Boolean) {
        val item = currentReelItem

        // Per-field gating: apply the preference and hide empty fields
        titleText.visibility = if (isVisible && !item?.title.isNullOrEmpty()) View.VISIBLE else View.GONE
        descriptionText.visibility = if (isVisible && !item?.description.isNullOrEmpty()) View.VISIBLE else View.GONE
        dateText.visibility = if (isVisible && formatDate(item?.date) != null) View.VISIBLE else View.GONE
        tagsContainer.visibility = if (isVisible && !item?.tags.isNullOrEmpty()) View.VISIBLE else View.GONE

        // If this is an ad, also toggle our programmatic ad overlay so it respects the preference.
        // Additionally hide overlay when both ad fields are hidden.
        if (item?.isAd == true) {
            // Use only the overlay texts as source of truth.
            val titleText = adTitleView
            val descText = adDescriptionView
            // The overlay's own child visibilities, set by showAdOverlay, decide whether any ad
            // text exists.
            val anyVisible = (titleText != null && titleText.visibility == View.VISIBLE) || (descText != null && descText.visibility == View.VISIBLE)
            adOverlayContainer?.visibility = if (isVisible && anyVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * The preference is the single source for mute: volume 0 or 1 on currentPlayer, and the icon
     * synced to match.
     */
    private fun applyGlobalMuteState() {
        currentPlayer?.volume = if (preferencesManager.isMuted) 0f else 1f
        updateMuteIcon(preferencesManager.isMuted)
    }

    /**
     * The indicator is invisible before each run.
     */
    fun showPlayPauseIndicator(isPlaying: Boolean) {
        // Update icon: if playing, show PLAY icon briefly to indicate "playing was triggered"
        playPauseIndicator.setImageResource(
            if (isPlaying) R.drawable.ic_reels_play else R.drawable.ic_reels_pause
        )
        // Cancel previous animation
        playPauseAnimator?.cancel()
        // Reset state
        playPauseIndicator.alpha = 0f
        // Sequential animation: show → hold → fade
        playPauseAnimator = ObjectAnimator.ofFloat(playPauseIndicator, "alpha", 0f, 1f, 1f, 0f).apply {
            // The four values are evenly spaced over 600 ms: fade in for 200 ms, hold for 200 ms,
            // fade out for 200 ms.
            duration = 600L
            start()
        }
    }
}
