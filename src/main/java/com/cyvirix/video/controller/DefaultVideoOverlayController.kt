/*
 * Keeps Compose state for a video overlay that hosts a VideoPlayerFragment, and passes fragment
 * events on to the constructor lambdas. navigateToVideo and closeVideo change the active data
 * right away. CleanupEffect, which runs only while VideoOverlay is composed, copies the active
 * data into _videoDataToShow, or clears it 500 ms after the active data becomes null. VideoOverlay
 * renders from _videoDataToShow and wires the fragment's callbacks back into updatePipMode,
 * updateFullscreenMode and closeVideo, so both state paths end up in the same fields.
 */
package com.cyvirix.video.controller

import android.os.Bundle
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.fragment.compose.AndroidFragment
import com.cyvirix.video.VideoContentData
import com.cyvirix.video.VideoPlayerFragment
import kotlinx.coroutines.delay

/**
 * Implementación por defecto del controlador de video overlay.
 * Maneja el ciclo de vida del video overlay incluyendo cleanup asíncrono.
 */
class DefaultVideoOverlayController(
    private val onCloseVideo: () -> Unit = {},
    private val onEnterPipMode: () -> Unit = {},
    private val onExitPipMode: () -> Unit = {},
    private val onFullscreenChanged: (Boolean) -> Unit = {},
    private val onPlaybackStateChanged: (Boolean) -> Unit = {}
) : VideoOverlayController {

    companion object {
        /**
         * How long the overlay and its fragment stay composed after closeVideo; during this window
         * shouldShowVideoOverlay is still true while activeVideoData is already null.
         */
        private const val CLEANUP_DELAY_MS = 500L
    }

    // The overlay is driven by two fields: _activeVideoData changes at once, and _videoDataToShow
    // trails it through CleanupEffect.
    private var _activeVideoData by mutableStateOf<VideoContentData?>(null)
    private var _isInPipMode by mutableStateOf(false)
    private var _isInFullscreenMode by mutableStateOf(false)
    private var _videoDataToShow by mutableStateOf<VideoContentData?>(null)

    /**
     * Datos actuales para rastrear cambios de video
     */
    override val activeVideoData: VideoContentData?
        get() = _activeVideoData

    /**
     * Estado de si el video está en modo PiP
     */
    override val isInPipMode: Boolean
        get() = _isInPipMode

    /**
     * Estado de si el video está en modo fullscreen
     */
    override val isInFullscreenMode: Boolean
        get() = _isInFullscreenMode

    /**
     * Si se debe mostrar el overlay
     */
    override val shouldShowVideoOverlay: Boolean
        get() = _videoDataToShow != null

    /**
     * Muestra el video activo u oculta el overlay tras un delay cuando no hay video activo
     */
    @Composable
    private fun CleanupEffect() {
        // Keyed on _activeVideoData, so each change cancels the running coroutine and restarts it.
        // If a new video arrives during the 500 ms delay, the pending hide is cancelled and the
        // new data is shown instead.
        LaunchedEffect(_activeVideoData) {
            if (_activeVideoData != null) {
                // Nuevo video activo
                _videoDataToShow = _activeVideoData
                Log.d("DefaultVideoOverlayCtl", "Video activo: ${_activeVideoData?.title}")
            } else {
                // No hay video activo, limpiar con delay
                Log.d("DefaultVideoOverlayCtl", "Cerrando video con delay...")

                delay(CLEANUP_DELAY_MS)

                // Ahora ocultar el overlay
                _videoDataToShow = null
                Log.d("DefaultVideoOverlayCtl", "Video cerrado después del delay")
            }
        }
    }

    // Resets the mode fields directly instead of through updatePipMode or updateFullscreenMode, so
    // only onCloseVideo is notified, not the PiP or fullscreen lambdas.
    override fun closeVideo() {
        // Limpieza del estado
        _activeVideoData = null
        _isInFullscreenMode = false
        _isInPipMode = false

        // Notificar al coordinador
        onCloseVideo()
    }

    // Like closeVideo, it clears the modes without invoking onExitPipMode or onFullscreenChanged.
    override fun navigateToVideo(videoData: VideoContentData) {
        _activeVideoData = videoData
        // Reset de fullscreen y PiP cuando navegamos a un nuevo video
        _isInFullscreenMode = false
        _isInPipMode = false
    }

    // The callbacks fire only on a real change. For example, calling updatePipMode(true) twice
    // invokes onEnterPipMode once.
    override fun updatePipMode(isInPipMode: Boolean) {
        if (_isInPipMode != isInPipMode) {
            _isInPipMode = isInPipMode

            if (isInPipMode) {
                onEnterPipMode()
            } else {
                onExitPipMode()
            }
        }
    }

    override fun updateFullscreenMode(isInFullscreenMode: Boolean) {
        if (_isInFullscreenMode != isInFullscreenMode) {
            _isInFullscreenMode = isInFullscreenMode
            Log.d("DefaultVideoOverlayCtl", "Fullscreen mode cambiado: $isInFullscreenMode")

            // Notificar al coordinador
            onFullscreenChanged(isInFullscreenMode)
        }
    }

    // The handler is enabled only while a video is active. During the cleanup delay it is already
    // off, so Back goes to the next handler.
    @Composable
    override fun VideoBackHandler() {
        BackHandler(_activeVideoData != null) {
            Log.d("DefaultVideoOverlayCtl", "=== BackHandler activado (video activo) ===")
            closeVideo()
        }
    }

    @Composable
    override fun VideoOverlay(modifier: Modifier, paddingBottom: Dp) {
        // Manejar cleanup
        CleanupEffect()

        // Solo mostrar si hay datos que mostrar
        if (_videoDataToShow == null) return

        // The early return above guarantees non-null here, and the local val keeps one snapshot
        // for the rest of this composition.
        val videoData = _videoDataToShow!!
        Log.d("DefaultVideoOverlayCtl", "=== Renderizando VIDEO OVERLAY ===")

        // A different url discards this subtree, including the AndroidFragment, so a new fragment
        // instance is created; the same url keeps the existing fragment.
        key(videoData.url) {
            // Detectar isFullVertical desde VideoData
            val isFullVerticalMode = videoData.isFullVertical
            Log.d("DefaultVideoOverlayCtl", "VideoOverlay: isFullVerticalMode=$isFullVerticalMode")

            // Fullscreen or full-vertical playback fills the whole area. Otherwise, with
            // paddingBottom = 56.dp, the video stops 56 dp above the bottom edge.
            val videoSizeModifier = when {
                _isInFullscreenMode -> Modifier.fillMaxSize()
                isFullVerticalMode -> Modifier.fillMaxSize()
                else -> Modifier.fillMaxSize().padding(bottom = paddingBottom)
            }

            // Passes isFullVertical and webViewUrl to the fragment under these string keys.
            val fragmentArguments = Bundle().apply {
                putBoolean("isFullVertical", isFullVerticalMode)
                // Pasar la webViewUrl al fragment
                putString("webViewUrl", videoData.webViewUrl)
            }

            // The two branches differ only in their log text.
            if (isFullVerticalMode) {
                Box(modifier = modifier.then(videoSizeModifier)) {
                    // Each time onUpdate hands over the fragment, the callbacks are set again and
                    // playVideoData is called with the data captured in this composition.
                    AndroidFragment<VideoPlayerFragment>(
                        modifier = Modifier.fillMaxSize(),
                        arguments = fragmentArguments,
                        onUpdate = { fragment ->
                            Log.d("DefaultVideoOverlayCtl", "VideoPlayerFragment onUpdate - FullVertical mode (SDK fullscreen)")
                            setupFragmentCallbacks(fragment)
                            fragment.playVideoData(videoData)
                        }
                    )
                }
            } else {
                Box(modifier = modifier.then(videoSizeModifier)) {
                    AndroidFragment<VideoPlayerFragment>(
                        modifier = Modifier.fillMaxSize(),
                        arguments = fragmentArguments,
                        onUpdate = { fragment ->
                            Log.d("DefaultVideoOverlayCtl", "VideoPlayerFragment onUpdate")
                            setupFragmentCallbacks(fragment)
                            fragment.playVideoData(videoData)
                        }
                    )
                }
            }
        }
    }

    /**
     * Configura las interfaces del fragment
     */
    private fun setupFragmentCallbacks(fragment: VideoPlayerFragment) {
        // One anonymous object implements all three callback interfaces and captures the
        // controller, so fragment events update the same state that the Compose side reads.
        val callbacks = object : VideoPlayerFragment.VideoPlayerCallbacks,
            VideoPlayerFragment.PipModeCallbacks,
            VideoPlayerFragment.PlayerStateCallbacks {

            // This event is only logged.
            override fun onPlayerVisibilityChanged(isVisible: Boolean) {
                Log.d("DefaultVideoOverlayCtl", "Player visibility: $isVisible")
            }

            // This event is only logged.
            override fun onNavigateToLive() {
                Log.d("DefaultVideoOverlayCtl", "Navigate to live requested")
            }

            // Goes through closeVideo, so onCloseVideo fires and the delayed cleanup begins.
            override fun onClosePlayer() {
                Log.d("DefaultVideoOverlayCtl", "Player close requested from fragment")
                closeVideo()
            }

            // Routed through updatePipMode so that repeated enter events from the fragment are
            // deduplicated.
            override fun onEnterPipMode() {
                Log.d("DefaultVideoOverlayCtl", "Entering PiP mode from fragment")
                updatePipMode(true)
            }

            override fun onExitPipMode() {
                Log.d("DefaultVideoOverlayCtl", "Exiting PiP mode from fragment")
                updatePipMode(false)
            }

            // Fragment-side fullscreen toggles go through updateFullscreenMode, so
            // onFullscreenChanged fires only on a change.
            override fun onFullscreenChanged(isFullscreen: Boolean) {
                updateFullscreenMode(isFullscreen)
            }

            // The qualified this is required because an unqualified call would resolve to this
            // same override and recurse.
            override fun onPlaybackStateChanged(isPlaying: Boolean) {
                // Propagar al coordinador
                this@DefaultVideoOverlayController.onPlaybackStateChanged(isPlaying)
            }
        }
        // The same object is assigned to all three properties, replacing whatever was set before
        // on every onUpdate.
        fragment.playerCallbacks = callbacks
        fragment.pipModeCallbacks = callbacks
        fragment.playerStateCallbacks = callbacks
    }
}
