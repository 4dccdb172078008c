/*
 * Holds the open video, the picture-in-picture flag and the fullscreen flag in three state flows,
 * and turns each action call into a change of them plus the matching constructor callback.
 * navigateToVideo sets only the video, while closeVideo clears all three before calling
 * onCloseVideo. VideoOverlay collects the video flow so Compose redraws when it changes, draws
 * nothing while it is null, and sends the screen's close, PiP and fullscreen events back into this
 * same controller's methods.
 */
package com.cyvirix.video.controller

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.cyvirix.video.VideoContentData
import kotlinx.coroutines.flow.MutableStateFlow

private const val TAG = "DefaultVideoOverlayCtl"

/**
 * Implementación por defecto creada a través de VideoOverlayController.create().
 */
internal class DefaultVideoOverlayController(
    private val onCloseVideo: () -> Unit,
    private val onEnterPipMode: () -> Unit,
    private val onExitPipMode: () -> Unit,
    private val onFullscreenChanged: (Boolean) -> Unit,
    private val onPlaybackStateChanged: (isPlaying: Boolean) -> Unit
) : VideoOverlayController {

    private val _activeVideoData = MutableStateFlow<VideoContentData?>(null)
    /**
     * These getters read the current flow value once and are not observed by Compose; only
     * VideoOverlay subscribes, through collectAsState.
     */
    override val activeVideoData: VideoContentData? get() = _activeVideoData.value

    private val _isInPipMode = MutableStateFlow(false)
    override val isInPipMode: Boolean get() = _isInPipMode.value

    private val _isInFullscreenMode = MutableStateFlow(false)
    override val isInFullscreenMode: Boolean get() = _isInFullscreenMode.value

    override val shouldShowVideoOverlay: Boolean
        get() = _activeVideoData.value != null

    override fun navigateToVideo(videoData: VideoContentData) {
        Log.d(TAG, "→ navigateToVideo: ${videoData.videoId}")
        _activeVideoData.value = videoData
    }

    override fun closeVideo() {
        Log.d(TAG, "✕ closeVideo")
        _activeVideoData.value = null
        // Resetting both modes here means the next navigateToVideo starts in normal mode, because
        // navigateToVideo leaves the mode flags untouched.
        _isInPipMode.value = false
        _isInFullscreenMode.value = false
        onCloseVideo()
    }

    override fun updatePipMode(isInPipMode: Boolean) {
        _isInPipMode.value = isInPipMode
        // The callback runs on every call even when the mode did not change, e.g. calling
        // updatePipMode(false) twice calls onExitPipMode twice.
        if (isInPipMode) onEnterPipMode() else onExitPipMode()
    }

    override fun updateFullscreenMode(isInFullscreenMode: Boolean) {
        _isInFullscreenMode.value = isInFullscreenMode
        onFullscreenChanged(isInFullscreenMode)
    }

    @Composable
    override fun VideoOverlay(modifier: Modifier, paddingBottom: Dp) {
        val videoData = _activeVideoData.collectAsState().value ?: return
        VideoOverlayScreen(
            videoData = videoData,
            modifier = modifier,
            currentPadding = paddingBottom,
            onClose = ::closeVideo,
            onPipModeChanged = ::updatePipMode,
            onFullscreenModeChanged = ::updateFullscreenMode,
            onPlaybackStateChanged = onPlaybackStateChanged
        )
    }

    @Composable
    override fun VideoBackHandler() {
        // No-op by default.
    }
}
