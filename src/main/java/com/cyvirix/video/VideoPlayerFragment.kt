/*
 * Plays videos in an Azteca Compose player fragment and passes player events on to optional host
 * callbacks. onViewCreated registers a handler that records play and fullscreen state before the
 * base view setup runs. playVideoData replaces the analytics binder and its bridge for each video,
 * works out live status, an asset key and a safe-mode token, then calls loadContent. onDestroyView
 * tears down the binder and bridge and forces portrait. PiP requests go to pipModeCallbacks, or to
 * the activity when it implements PipModeCallbacks.
 */
package com.cyvirix.video

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.galneria.utils.ui.WebViewComposable
import com.lannolor.aztecavideo.callback.AztecaPlayerCallbackBridge
import com.lannolor.aztecavideo.mediastream.presentation.PlayerBehaviorConfig
import com.lannolor.aztecavideo.model.SafeModeToken
import com.lannolor.aztecavideo.presentation.AztecaPlayerComposable
import com.cyvirix.video.analytics.VideoAnalyticsBinder

private const val TAG = "VideoPlayerFragment"

/**
 * Matches exactly 24 hex characters of either case. playVideoData checks every candidate asset key
 * against it, so any id of another shape is dropped.
 */
private val MEDIASTREAM_ID_RX = Regex("^[a-fA-F0-9]{24}$")

/**
 *
 * VideoPlayerFragment - Azteca Video Player integration for Compose
 *
 */
class VideoPlayerFragment : AztecaPlayerComposable() {

    override val useNativeContentOverlay: Boolean = false

    // Replaced on each playVideoData call and cleared in onDestroyView. Other classes can read it,
    // but only this class sets it.
    var analyticsBinder: VideoAnalyticsBinder? = null
        private set
    // The bridge registered with playerViewModel for the current binder, kept so that the same
    // instance can be removed later.
    private var analyticsBridge: AztecaPlayerCallbackBridge? = null

    // ===== CALLBACK INTERFACES =====

    interface PlayerStateCallbacks {
        fun onPlaybackStateChanged(isPlaying: Boolean)
        fun onFullscreenChanged(isFullscreen: Boolean)
    }

    interface VideoPlayerCallbacks {
        fun onNavigateToLive()
        fun onClosePlayer()
        fun onPlayerVisibilityChanged(isVisible: Boolean)
    }


    interface PipModeCallbacks {
        fun onEnterPipMode()
        fun onExitPipMode()
    }

    // ===== COMPOSABLE CALLBACK BRIDGE =====

    private var isCurrentlyPlaying = false
    // Both flags are written by the handler built in onViewCreated and reset by playVideoData;
    // isCurrentlyPlaying also gates onEnterPipMode.
    private var isCurrentlyFullscreen = false

    // ===== CALLBACKS =====

    var playerCallbacks: VideoPlayerCallbacks? = null
    var playerStateCallbacks: PlayerStateCallbacks? = null

    var pipModeCallbacks: PipModeCallbacks? = null

    // ===== COMPOSABLE INTERFACE =====

    override fun onPause() {
        // Only an IllegalStateException from the base onPause is caught and logged, so the pause
        // still completes; other exceptions propagate.
        try {
            super.onPause()
        } catch (e: IllegalStateException) {
            Log.e(TAG, "onPause: Caught IllegalStateException from SDK - ${e.message}")
            // Continue lifecycle transition to avoid crash
        }
    }

    // Missing arguments or a missing key yield false.
    private val currentIsFullVertical: Boolean
        get() = arguments?.getBoolean("isFullVertical") ?: false

    private val currentWebViewUrl: String?
        get() = arguments?.getString("webViewUrl")

    // Full-vertical mode passes true to noMiniplayer; every other case uses its default.
    override val playerBehaviorConfig: PlayerBehaviorConfig
        get() = if (currentIsFullVertical) PlayerBehaviorConfig.noMiniplayer(true)
        else PlayerBehaviorConfig.noMiniplayer()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.w(TAG, "🎯 onViewCreated START - isAdded=$isAdded, hasCallback=${this.javaClass.declaredFields.any { it.name.contains("callback") }}")

        // Create and register callback handler (only wire existing callbacks)
        val callbackHandler = AztecaPlayerCallbackHandler(
            tag = TAG,
            onStateChanged = { isPlaying ->
                isCurrentlyPlaying = isPlaying
                playerStateCallbacks?.onPlaybackStateChanged(isPlaying)
            },
            onFullscreenChanged = { isFullscreen ->
                isCurrentlyFullscreen = isFullscreen
                playerStateCallbacks?.onFullscreenChanged(isFullscreen)
            }
        )

        Log.w(TAG, "🎯 Registrando callback handler: $callbackHandler")
        // The handler is set before super.onViewCreated, so it is already in place when the base
        // view setup runs.
        setPlayerCallback(callbackHandler)
        Log.w(TAG, "🎯 Callback registrado, llamando super.onViewCreated()")

        super.onViewCreated(view, savedInstanceState)
        Log.w(TAG, "🎯 onViewCreated END")
    }

    override fun onDestroyView() {
        // Portrait is forced whenever the view is destroyed, whatever the fullscreen state.
        activity?.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        analyticsBinder?.destroy()
        analyticsBinder = null
        // The destroyed binder's bridge stops getting player events.
        analyticsBridge?.let { playerViewModel.removeCallback(it) }
        analyticsBridge = null
        // The callback becomes a no-op lambda, so the removed bridge gets no further ExoPlayer
        // events.
        playerViewModel.setExoPlayerEventCallback {}
        super.onDestroyView()
    }

    // ===== AZTECA PLAYER COMPOSE OVERRIDES =====

    @Composable
    override fun BottomContent(isExpanded: Boolean) {
        // Nothing is drawn in full-vertical mode or when collapsed; otherwise a WebView shows the
        // argument URL or DEFAULT_WEBVIEW_URL.
        if (this.currentIsFullVertical) return
        if (!isExpanded) return
        WebViewComposable(
            url = currentWebViewUrl ?: DEFAULT_WEBVIEW_URL,
            modifier = Modifier.fillMaxSize()
        )
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        playerCallbacks?.onPlayerVisibilityChanged(isVisible)
    }

    override fun onEnterPipMode() {
        // Entering PiP is ignored while detached or while isCurrentlyPlaying is false; exiting
        // checks attachment only.
        if (!isAdded || activity == null || !isCurrentlyPlaying) return
        // onEnterPipMode returns Unit, so the activity fallback runs only when pipModeCallbacks is
        // null.
        pipModeCallbacks?.onEnterPipMode() ?: (activity as? PipModeCallbacks)?.onEnterPipMode()
    }

    override fun onExitPipMode() {
        if (!isAdded || activity == null) return
        pipModeCallbacks?.onExitPipMode() ?: (activity as? PipModeCallbacks)?.onExitPipMode()
    }

    override fun onFullscreenRequested(isLive: Boolean) {
        Log.d(TAG, "onFullscreenRequested isLive=$isLive")
    }

    override fun onHidePlayer() {
        playerCallbacks?.onClosePlayer()
    }

    override fun resolveAndPlay(url: String) {
        Log.d(TAG, "resolveAndPlay url=$url fallback")
    }

    // ===== VIDEO CONTENT =====

    fun playVideoData(videoData: VideoContentData) {
        Log.d(TAG, "playVideoData: ${videoData.title} (${videoData.url}) isFullVertical=${videoData.isFullVertical}")
        Log.d("VAST_TRACK", "[VideoPlayerFragment] adTagUrl=${videoData.adTagUrl}")

        // Set player state flags for the new video
        isCurrentlyFullscreen = false
        // Playback is assumed at load time, so PiP is allowed before the handler reports the real
        // state.
        isCurrentlyPlaying = true

        // A URL such as ".../live/x.m3u8" with isLive false still counts as live. The resolved
        // value is also copied into the data that the binder receives.
        val resolvedIsLive = videoData.isLive ||
                videoData.url.contains("live-stream-playlist") ||
                videoData.url.contains("/live/")

        // The previous binder is destroyed and its bridge removed before they are replaced, so only
        // one binder is active per video.
        analyticsBinder?.destroy()
        analyticsBridge?.let { playerViewModel.removeCallback(it) }
        // The lambda looks up the player each time it is called, so the binder reads whichever
        // player is attached at that moment.
        analyticsBinder = VideoAnalyticsBinder(videoData.copy(isLive = resolvedIsLive)) {
            playerViewModel.playerView?.player
        }

        // Wire callbacks directly — wrap the binder to notify the ViewModel
        val bridge = AztecaPlayerCallbackBridge(analyticsBinder!!).also { analyticsBridge = it }
        playerViewModel.addCallback(bridge)
        playerViewModel.setExoPlayerEventCallback { bridge.onExoPlayerEvent(it) }

        Log.d(TAG, "✅ VideoAnalyticsBinder wired directly into playerViewModel for: ${videoData.title}")

        val resolvedAssetKey: String? = try {
            val path = Uri.parse(videoData.url).path
            // The asset key is the last path segment without ".m3u8": "/hls/abc.m3u8" gives "abc",
            // which then fails the 24-hex check. URLs that are not .m3u8 and parse failures give
            // null.
            if (path?.endsWith(".m3u8") == true) path.substringAfterLast("/").substringBefore(".m3u8") else null
        } catch (e: Exception) {
            null
        }.let { pathId ->
            val safeOverrideId = videoData.videoAssetId?.takeIf { MEDIASTREAM_ID_RX.matches(it) }
            // The order of priority is videoAssetId, then the id taken from the path, then
            // contentId; each must match MEDIASTREAM_ID_RX, and the result is null if none does.
            safeOverrideId ?: pathId?.takeIf { MEDIASTREAM_ID_RX.matches(it) }
            ?: videoData.contentId?.takeIf { MEDIASTREAM_ID_RX.matches(it) }
        }

        // A null or blank token gives null; otherwise the token is enabled and has an empty
        // message.
        val msSafeModeToken = videoData.safeModeToken?.takeIf { it.isNotBlank() }?.let { tok ->
            SafeModeToken().also { it.enabled = true; it.token = tok; it.message = "" }
        }

        val msConfig = VideoPlayerConfig.mediastream
        Log.d("VideoToken", "[loadContent] url=${videoData.url.take(60)} | isLive=$resolvedIsLive | assetKey=$resolvedAssetKey | safeModeToken=${msSafeModeToken != null} | drmEnabled=${videoData.drmEnabled} | msConfig=${msConfig != null}")

        // When VideoPlayerConfig.mediastream is null, all four DRM values are passed as null, even
        // if drmEnabled is true.
        loadContent(
            url = videoData.url,
            title = videoData.title,
            isLive = resolvedIsLive,
            description = "Video Content",
            "",
            adTagUrl = videoData.adTagUrl,
            assetKey = resolvedAssetKey,
            safeModeToken = msSafeModeToken,
            urlSafeConfig = videoData.urlSafeConfig,
            drmEnabled = videoData.drmEnabled,
            drmApiToken = msConfig?.drmApiToken,
            drmTokenUrl = msConfig?.drmTokenUrl,
            drmLicenseUrl = msConfig?.drmLicenseUrl,
            drmCertificateUrl = msConfig?.certificateUrl,
        )
    }

    companion object {
        private const val DEFAULT_WEBVIEW_URL = "https://www.sports-portal.example/deportes/"
    }
}
