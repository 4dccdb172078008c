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

/**
 * Plays the source of a [MediastreamPlayerConfig] with media3's ExoPlayer inside [container] (a
 * PlayerView, or a layout holding one; a PlayerView is added when there is none) and reports the
 * playback to the registered [MediastreamPlayerCallback]s.
 */
class MediastreamPlayer(
    context: Context,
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

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> msCallbacks.toList().forEach { it.onBuffering() }
                Player.STATE_READY -> if (!readyReported) {
                    readyReported = true
                    msCallbacks.toList().forEach { it.onReady() }
                }
                Player.STATE_ENDED -> msCallbacks.toList().forEach { it.onEnd() }
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) msCallbacks.toList().forEach { it.onPlay() }
            else if (msPlayer?.playbackState == Player.STATE_READY) msCallbacks.toList().forEach { it.onPause() }
        }

        override fun onPlayerError(error: PlaybackException) {
            msCallbacks.toList().forEach { it.onError(error.message) }
        }
    }

    init {
        val player = ExoPlayer.Builder(context).build()
        msPlayer = player
        player.addListener(listener)
        msplayerView.player = player
        msplayerView.useController = config.showControls
        player.setMediaItem(createMediaItem(config))
        if (config.startAt > 0L) player.seekTo(config.startAt)
        player.playWhenReady = config.autoplay
        player.prepare()
    }

    fun addPlayerCallback(callback: MediastreamPlayerCallback) {
        if (callback !in msCallbacks) msCallbacks.add(callback)
        callback.playerViewReady(msplayerView)
    }

    fun play() { msPlayer?.play() }

    fun pause() { msPlayer?.pause() }

    fun seekTo(positionMs: Long) { msPlayer?.seekTo(positionMs) }

    fun getCurrentPosition(): Long = msPlayer?.currentPosition ?: 0L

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

    /** Stops playback, detaches the player from its view and frees it. */
    fun releasePlayer() {
        val player = msPlayer ?: return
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
