/*
 * Hosts a Compose player screen inside a fragment and turns the host's playback commands into
 * PlayerAction values sent to a PlayerViewModel. Queries such as length, position, playing and
 * casting read the view model's state and fall back to defaults (0, false, 1f) when
 * getSafeViewModel returns null. Content lives in videoInfo: the secondary constructor builds it
 * from a Lode, and updateVideoContent replaces it and prepares it again for Chromecast. onCreate
 * sets the keep-screen-on flag and sets up analytics and casting. onViewCreated creates the
 * FullscreenManager and the cast callbacks, onDestroyView releases the manager, and onDestroy
 * clears the screen flag.
 */
package com.lannolor.aztecavideo.mediastream

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.lannolor.aztecavideo.AzLog
import com.lannolor.aztecavideo.PlayerEvents
import com.lannolor.aztecavideo.VideoInfo
import com.lannolor.aztecavideo.VideoPlayer
import com.lannolor.aztecavideo.extras.ChromecastManager
import com.lannolor.aztecavideo.mediastream.domain.MediaContent
import com.lannolor.aztecavideo.mediastream.domain.PlayerAction
import com.lannolor.aztecavideo.mediastream.domain.PlayerState
import com.lannolor.aztecavideo.mediastream.presentation.FullscreenManager
import com.lannolor.aztecavideo.mediastream.presentation.PlayerUI
import com.lannolor.aztecavideo.mediastream.presentation.PlayerViewModel
import com.lannolor.aztecavideo.model.AdMetadata
import com.lannolor.aztecavideo.model.FragmentPlayer
import com.lannolor.common.Lode

class Mediastream() : FragmentPlayer() {

    var videoInfo: VideoInfo  = VideoInfo()

    private val viewModel: PlayerViewModel by viewModels { PlayerViewModel.Factory() }
    private val chromecastManager = ChromecastManager.getInstance()

    private var fullscreenManager: FullscreenManager? = null

    override var playerType: VideoPlayer.PlayerType = VideoPlayer.PlayerType.Video
    override val playerName: String = "MEDIASTREAM_PLAYER"
    override var videoCallBacks: MutableList<PlayerEvents> = mutableListOf()
    override var adMetadata: AdMetadata? = AdMetadata()
    /**
     * Read once from the default VideoInfo when the object is built, so it does not follow later
     * changes to videoInfo; the constructor and updateVideoContent assign it again by hand.
     */
    override var url: String = videoInfo.urlContent

    private var legacyContainer: FrameLayout? = null

    /**
     * Returns null only when the fragment is both not added and without a context; in every other
     * state the view model is returned, and each caller supplies its own fallback on null.
     */
    private fun getSafeViewModel(): PlayerViewModel? {
        if (!isAdded && context == null) return null
        return viewModel
    }

    /**
     * A Lode whose VideoInfo has an empty urlContent takes the url read from the default
     * VideoInfo, so url and videoInfo.urlContent end up equal either way.
     */
    constructor (lode: Lode = Lode(),container:FrameLayout):this(){

        val includedVideoInfo:VideoInfo =  VideoInfo.buildFrom(lode)
        this.isLive = includedVideoInfo.isLive
        this.url = videoInfo.urlContent

        if(includedVideoInfo.urlContent.length==0) includedVideoInfo.urlContent = this.url
        this.videoInfo = includedVideoInfo
        this.url = includedVideoInfo.urlContent

        legacyContainer = container

    }

    // ── Getters / Info ───────────────────────────────────────────────────────

    override fun getLenght(): Long = getSafeViewModel()?.duration?.value ?: 0L
    /**
     * Falls back to 0 when there is no view model, the same as getLenght.
     */
    override fun getPosition(): Long = getSafeViewModel()?.currentPosition?.value ?: 0
    fun setPosition(value: Long) { getSafeViewModel()?.handleAction(PlayerAction.SeekTo(value)) }
    /**
     * True only for PlayerState.Playing; every other state, or a null view model, gives false.
     */
    override fun isPlaying(): Boolean = getSafeViewModel()?.playerState?.value is PlayerState.Playing
    /**
     * Derived from the current videoInfo on each read, so it switches to Live or Vod when
     * updateVideoContent replaces the content.
     */
    override val videoType: VideoPlayer.VideoType get() =  if (videoInfo.isLive) VideoPlayer.VideoType.Live else VideoPlayer.VideoType.Vod
    override fun isPrepared(): Boolean = true
    override fun isFullScreen(): Boolean = fullscreenManager?.isFullscreen() ?: false
    /**
     * The getter always reads videoInfo and the setter drops its value, so live status can only
     * change by replacing videoInfo.
     */
    override var isLive: Boolean
        get() = videoInfo.isLive
        set(live) {}
    override fun isCasting(): Boolean = getSafeViewModel()?.isCasting?.value ?: false
    override var posterUrl: String
        get() = ""
        set(mediastream) {}
    /**
     * Reads come from the view model, with 1f when it is null; writes go through handleAction as
     * SetVolume.
     */
    override var volume: Float
        get() = getSafeViewModel()?.getVolume() ?: 1f
        set(value) { getSafeViewModel()?.handleAction(PlayerAction.SetVolume(value)) }
    override var playbackSpeed: Float
        get() = getSafeViewModel()?.getPlaybackSpeed() ?: 1f
        set(value) { getSafeViewModel()?.handleAction(PlayerAction.SetPlaybackSpeed(value)) }

    // ── Control de reproducción ───────────────────────────────────────────────

    override fun pause() { getSafeViewModel()?.handleAction(PlayerAction.Pause) }
    override fun stop() { getSafeViewModel()?.handleAction(PlayerAction.Stop) }
    override fun resume() { getSafeViewModel()?.handleAction(PlayerAction.Play) }
    /**
     * Muting sends 0f and unmuting sends 1f, so for example a volume of 0.4 comes back as 1.0
     * after mute(true) then mute(false).
     */
    override fun mute(silencio: Boolean) { getSafeViewModel()?.handleAction(PlayerAction.SetVolume(if (silencio) 0f else 1f)) }
    override fun isAdPlaying(): Boolean {
        return getSafeViewModel()?.isAdPlaying() ?: false
    }

    /**
     * Reports landscape orientation, not the FullscreenManager state, and gives false when the
     * fragment has no context.
     */
    override fun isFS(): Boolean? {
        val ctx = context ?: return false
        return ctx.resources.configuration.orientation ==
                android.content.res.Configuration.ORIENTATION_LANDSCAPE
    }

    override fun isSmallPlayer(small: Boolean) {}
    override fun play(videoInfo: Lode) {}

    override fun play(url: String) {
    }

    override fun prepare() {
    }

    override fun prepare(url: String) {
    }

    fun setFullScreen(b: Boolean) {}

    override fun destroy() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AzLog.d("Mediastream", "=== onCreate ===")
        AzLog.d("Mediastream", "VideoInfo actual - Title: '${videoInfo.title}', URL: '${videoInfo.urlContent}', isLive: ${videoInfo.isLive}")

        // Keeps the display awake while the fragment exists; onDestroy clears the same flag.
        activity?.window?.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Adds a new analytics callback each time onCreate runs for this instance.
        viewModel.addCallback(MediastreamAnalytics(this))
        context?.let { ctx ->
            AzLog.d("Mediastream", "Preparando contenido para casting en onCreate...")
            chromecastManager.initialize(ctx)
            viewModel.initializeCasting(ctx, videoInfo)

            // Preparar contenido para casting solo si hay URL
            if (videoInfo.urlContent.isNotBlank()) {
                chromecastManager.prepareContent(videoInfo,this)
                AzLog.d("Mediastream", "✓ Contenido preparado: ${videoInfo.title}, URL: ${videoInfo.urlContent}")
            } else {
                Log.w("Mediastream", "⚠ No se pudo preparar contenido: URL vacía")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // videoInfo is mapped inside setContent, so the UI uses whatever content is set when
        // composition runs, not when the view is created.
        return ComposeView(requireContext()).apply {
            setContent {
                val content = videoInfo.mapToMediaContent()
                PlayerUI(
                    mediaContent = content,
                    viewModel = viewModel,
                    onFullscreenToggle = {
                        fullscreenManager?.toggleFullscreen()
                    }
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AzLog.d("Mediastream", "=== onViewCreated ===")

        // fullscreenManager stays null until this point, so fullscreen calls made earlier only
        // reach the view model. Cast start pauses local playback; cast end seeks to the position
        // reported by the cast session and resumes, so local playback continues where the cast
        // device stopped.
        activity?.let {
            // Inicializar gestor de fullscreen
            fullscreenManager = FullscreenManager(it)

            // Configurar callbacks de casting simplificados
            chromecastManager.setCallbacks(
                onCastStarted = { position ->
                    AzLog.d("Mediastream", "Callback: Cast started")
                    getSafeViewModel()?.handleAction(PlayerAction.Pause)
                },
                onCastEnded = { position ->
                    AzLog.d("Mediastream", "Callback: Cast ended, position=$position")
                    getSafeViewModel()?.handleAction(PlayerAction.SeekTo(position))
                    getSafeViewModel()?.handleAction(PlayerAction.Play)
                },
                onCastPaused = { position ->
                    AzLog.d("Mediastream", "Callback: Cast paused")
                },
                onCastResumed = { position ->
                    AzLog.d("Mediastream", "Callback: Cast resumed")
                },
                onCastError = { error ->
                    Log.e("Mediastream", "Callback: Cast error - $error")
                }
            )

            AzLog.d("Mediastream", "Callbacks de casting configurados")
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // Passes the picture-in-picture state to the view model so the UI can adapt to the smaller
        // window.
        getSafeViewModel()?.setPipMode(isInPictureInPictureMode)
    }

    override fun onPause() {
        super.onPause()
        // In picture-in-picture the activity pauses but the video stays visible, so the pause is
        // skipped to keep it playing.
        if (activity?.isInPictureInPictureMode == true) return
        getSafeViewModel()?.handleAction(PlayerAction.Pause)
    }

    override fun onResume() {
        super.onResume()
        // Matches onPause: in picture-in-picture playback was never paused, so Play is not sent
        // again.
        if (activity?.isInPictureInPictureMode == true) return
        getSafeViewModel()?.handleAction(PlayerAction.Play)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released with the view because the manager is created in onViewCreated; a new view
        // creates a new manager.
        fullscreenManager?.release()
    }

    override fun onDestroy() {
        // Cleared before super.onDestroy while activity is still reachable.
        activity?.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroy()
    }

    // ── Métodos para casting (llamados desde la UI) ─────────────────────────────

    fun castStart() {
       // Only pauses local playback; starting the cast session itself is handled by
       // ChromecastManager.
       getSafeViewModel()?.handleAction(PlayerAction.Pause)
    }

    fun castStop() {
        getSafeViewModel()?.handleAction(PlayerAction.Play)
    }

    fun getCastDeviceName(): String? {
        return chromecastManager.getCastDeviceName()
    }

    fun isCastSessionActive(): Boolean {
        return chromecastManager.isCastSessionActive()
    }

    // ── Métodos para actualización de contenido ───────────────────────────────

    fun updateVideoContent(newVideoInfo: VideoInfo) {
        // Replaces both videoInfo and url, then passes the new content to ChromecastManager.
        AzLog.d("Mediastream", "=== updateVideoContent ===")
        this.videoInfo = newVideoInfo
        this.url = newVideoInfo.urlContent

        // Preparar nuevo contenido para casting
        chromecastManager.prepareContent(newVideoInfo,this)

        AzLog.d("Mediastream", "✓ Nuevo contenido preparado: ${newVideoInfo.title}")
    }

    // ── Métodos para fullscreen (externos) ───────────────────────────────────

    fun enterFullscreen() {
        // The window change goes through the manager and the view model is told separately so the
        // UI state matches.
        fullscreenManager?.enterFullscreen()
        getSafeViewModel()?.handleAction(PlayerAction.EnterFullscreen)
    }

    fun exitFullscreen() {
        fullscreenManager?.exitFullscreen()
        getSafeViewModel()?.handleAction(PlayerAction.ExitFullscreen)
    }

    /**
     * Appends without checking for duplicates, so registering the same listener twice adds it
     * twice.
     */
    override fun addPlayerEvents(playerEvents: PlayerEvents) {
        videoCallBacks.add(playerEvents)
    }

    /**
     * Arguments are positional, so their order must match the MediaContent constructor's parameter
     * order.
     */
    private fun VideoInfo.mapToMediaContent(): MediaContent {
        return MediaContent(
            this.urlContent,
            this.title,
            this.isLive,
            this.isPreview,
            this.vastTag,
            this.assetkey,
            this.positionVideo,
            this.descripcion,
            this.image,
            this.safeModeToken,
            this.urlSafeConfig,
            this.token
        )
    }

    /**
     * Same effect as setPosition: a SeekTo action, dropped when there is no view model.
     */
    override fun seekTo(positionMs: Long) {
        // Delegamos el comando al ViewModel para que lo ejecute en el reproductor
        getSafeViewModel()?.handleAction(PlayerAction.SeekTo(positionMs))
    }
}
