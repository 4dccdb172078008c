package com.cyvirix.viewModel

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.cyvirix.video.VideoContentData

private const val TAG = "SharedVideoViewModel"

/**
 * ViewModel compartido del reproductor de video.
 *
 * Responsabilidades:
 * - Almacenar el video activo que debe reproducirse
 * - Controlar el estado de Picture-in-Picture
 * - Registrar cambios de modo fullscreen
 * - Limpiar los estados al cerrar el reproductor
 */
class SharedVideoViewModel : ViewModel() {

    /**
     * Compose state, so anything reading these during composition recomposes when they change.
     */
    private var _activeVideoData by mutableStateOf<VideoContentData?>(null)
    val activeVideoData: VideoContentData? get() = _activeVideoData

    private var _isInPipMode by mutableStateOf(false)
    val isInPipMode: Boolean get() = _isInPipMode

    private var _isInFullscreenMode by mutableStateOf(false)
    val isInFullscreenMode: Boolean get() = _isInFullscreenMode

    private var _isVideoPlaying by mutableStateOf(false)
    val isVideoPlaying: Boolean get() = _isVideoPlaying

    /**
     * Indica si hay un video activo reproduciéndose, condición para entrar en PIP.
     */
    val shouldEnterPip: Boolean
        get() = _activeVideoData != null && _isVideoPlaying

    /**
     * Llamado cuando se navega a ReproductorVideo con nuevos datos.
     * Reemplaza cualquier video anterior y resetea estados asociados.
     */
    fun onNavigateToVideo(videoData: VideoContentData) {
        // A new video starts paused, windowed and outside PIP. PIP becomes possible only after
        // onPlaybackStateChanged(true).
        _activeVideoData = videoData
        _isInFullscreenMode = false
        _isInPipMode = false
        _isVideoPlaying = false
    }

    /**
     * Llamado cuando se cierra el reproductor.
     * Limpia todos los datos y estados.
     */
    fun onClosePlayer() {
        cleanup()
    }

    /**
     * Activa el modo PIP solo si hay un video activo reproduciéndose.
     */
    fun onEnterPipMode() {
        // Same condition as shouldEnterPip. Together with the reset paths below, isInPipMode is
        // true only while a video is active and playing.
        if (_activeVideoData != null && _isVideoPlaying) {
            _isInPipMode = true
        }
    }

    /**
     * Llamado cuando se sale explícitamente del modo PIP desde UI.
     */
    fun onExitPipMode() {
        _isInPipMode = false
    }

    /**
     * Llamado cuando el usuario entra/sale de fullscreen.
     */
    fun onFullscreenChanged(isFullscreen: Boolean) {
        _isInFullscreenMode = isFullscreen
    }

    /**
     * Llamado cuando cambia el estado de reproducción.
     * Si la reproducción se detiene, sale del modo PIP.
     */
    fun onPlaybackStateChanged(isPlaying: Boolean) {
        _isVideoPlaying = isPlaying
        // Stopping playback always drops PIP, which keeps the invariant above.
        if (!isPlaying && _isInPipMode) {
            _isInPipMode = false
        }
    }

    /**
     * Llamado cuando el sistema cambia el estado PIP.
     *
     * Si se entra a PIP pero no hay video válido o no está reproduciendo,
     * se resetea el flag.
     */
    fun onPipModeSystemChanged(isInPip: Boolean) {
        // The system value is stored first and kept only if a video is active and playing.
        // Otherwise it is reverted to false.
        _isInPipMode = isInPip

        // Validación: si entramos a PIP sin video válido, resetear
        if (isInPip && (_activeVideoData == null || !_isVideoPlaying)) {
            Log.w(TAG, "onPipModeSystemChanged: entered PIP without valid playback, resetting")
            _isInPipMode = false
        }
    }

    /**
     * Limpia todos los datos y estados.
     */
    fun cleanup() {
        // Also reached through onClosePlayer. Unlike onNavigateToVideo, it also clears the active
        // video.
        _activeVideoData = null
        _isInFullscreenMode = false
        _isInPipMode = false
        _isVideoPlaying = false
    }
}
