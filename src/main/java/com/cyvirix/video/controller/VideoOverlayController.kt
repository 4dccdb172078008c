package com.cyvirix.video.controller

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * VideoOverlayController – contrato público fino.
 *
 * Expone estado, acciones y el video overlay composable.
 */
interface VideoOverlayController : VideoOverlayState, VideoOverlayActions {

    /**
     * Render the video overlay. Call this at the screen/root composable level.
     * Does nothing internally if shouldShowVideoOverlay == false.
     *
     * @param modifier Modifier for positioning/sizing the overlay
     * @param paddingBottom Padding inferior del overlay
     */
    @Composable
    fun VideoOverlay(
        modifier: Modifier = Modifier,
        paddingBottom: Dp = 0.dp
    )

    /**
     * Handle back button presses from the composable level.
     */
    @Composable
    fun VideoBackHandler()

    /**
     * Called each time a screen that gives the overlay no slot behind it (the article detail) is
     * shown. The default controller keeps its video as it is.
     */
    fun onBackSlotOverlayCleared() {}

    /**
     * Each callback defaults to a no-op, so callers pass only the events they handle. The
     * controller starts with no active video, with PiP and fullscreen off. Note that closeVideo,
     * updatePipMode and updateFullscreenMode invoke these callbacks after updating state, whether
     * they are called directly or from the overlay UI.
     */
    companion object {
        /**
         * Crea una instancia lista para usar.
         *
         * @param onCloseVideo Callback disparado al cerrar el video
         * @param onEnterPipMode Callback disparado al entrar a PiP mode
         * @param onExitPipMode Callback disparado al salir de PiP mode
         * @param onFullscreenChanged Callback disparado al cambiar entre fullscreen y normal
         * @param onPlaybackStateChanged Callback disparado cuando cambia el estado de reproducción (true=playing, false=paused)
         */
        fun create(
            onCloseVideo: () -> Unit = {},
            onEnterPipMode: () -> Unit = {},
            onExitPipMode: () -> Unit = {},
            onFullscreenChanged: (Boolean) -> Unit = {},
            onPlaybackStateChanged: (Boolean) -> Unit = {}
        ): VideoOverlayController =
            DefaultVideoOverlayController(onCloseVideo, onEnterPipMode, onExitPipMode, onFullscreenChanged, onPlaybackStateChanged)
    }
}
