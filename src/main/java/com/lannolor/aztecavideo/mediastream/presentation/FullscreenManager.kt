package com.lannolor.aztecavideo.mediastream.presentation

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.OrientationEventListener
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import com.lannolor.aztecavideo.AzLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Gestor de pantalla completa que administra la orientación automática y manual.
 * 
 * Funcionalidades:
 * - Detección automática de orientación con sensores físicos
 * - Protocolo de bloqueo manual (bidireccional):
 *   - Entrar a FS con bloqueo manual -> Bloquea Landscape.
 *   - Rotar físicamente a vertical con bloqueo activo -> Libera bloqueo y activa auto-rotate.
 *   - Salir de FS con bloqueo manual -> Bloquea Portrait.
 *   - Rotar físicamente a horizontal con bloqueo activo -> Libera bloqueo y activa auto-rotate.
 * - Ocultamiento/restauración de barras del sistema
 *
 * @param activity Actividad donde se aplica el modo fullscreen
 */
class FullscreenManager(private val activity: Activity) {

    // Estado de fullscreen visual
    private val _isInFullscreen = MutableStateFlow(false)
    val isInFullscreen: StateFlow<Boolean> = _isInFullscreen.asStateFlow()

    // Estados internos de bloqueo manual
    private var manualLockState = 0 // 0: None, 1: LandscapeLocked, 2: AutoFromLandscape, 3: PortraitLocked, 4: AutoFromPortrait

    private var orientationEventListener: OrientationEventListener? = object : OrientationEventListener(activity, android.hardware.SensorManager.SENSOR_DELAY_NORMAL) {
        override fun onOrientationChanged(orientation: Int) {
            // ORIENTATION_UNKNOWN arrives when the device lies flat. State 0 has no lock to
            // release, so events are ignored.
            if (orientation == ORIENTATION_UNKNOWN || manualLockState == 0) return

            // Sectors are in degrees. 35..54, 126..144, 216..234 and 306..324 count as neither
            // portrait nor landscape, so a tilt near 45 degrees never flips state. For example, 90
            // is landscape, 0 and 180 are portrait, and 40 is neither.
            val isPortrait = orientation !in 35..144 && orientation !in 216..324
            val isLandscape = orientation in 55..125 || orientation in 235..305

            when (manualLockState) {
                // Waits until the device is physically landscape before arming the release.
                // Without this, a phone still held upright right after the lock would release it
                // at once.
                1 -> { // Landscape Locked (Vertical -> Landscape)
                    if (isLandscape) {
                        manualLockState = 2 // Now it's physically landscape, transition to auto
                    }
                }
                2 -> { // Auto (Enforced after Landscape)
                    if (isPortrait) {
                        AzLog.d("FullscreenManager", "Physical portrait detected. Releasing manual landscape lock.")
                        manualLockState = 0
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                        // Stops sensor events until the next enterFullscreen or exitFullscreen
                        // with a lock enables them again.
                        disable()
                    }
                }
                3 -> { // Portrait Locked (Landscape -> Vertical)
                    if (isPortrait) {
                        manualLockState = 4 // Now it's physically portrait, transition to auto
                    }
                }
                4 -> { // Auto (Enforced after Portrait)
                    if (isLandscape) {
                        AzLog.d("FullscreenManager", "Physical landscape detected. Releasing manual portrait lock.")
                        manualLockState = 0
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                        disable()
                    }
                }
            }
        }
    }

    /**
     * Entra en modo fullscreen.
     * @param lockOrientation Si es true, bloquea el modo en landscape.
     */
    fun enterFullscreen(lockOrientation: Boolean = true) {
        _isInFullscreen.value = true
        if (lockOrientation) {
            manualLockState = 1
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            // The state is set before enable(), so the first callback already sees 1.
            orientationEventListener?.enable()
        }
        hideSystemUI()
    }

    /**
     * Sale del modo fullscreen.
     * @param lockOrientation Si es true, bloquea el modo en portrait.
     */
    fun exitFullscreen(lockOrientation: Boolean = false) {
        _isInFullscreen.value = false
        if (lockOrientation) {
            manualLockState = 3
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            orientationEventListener?.enable()
        } else {
            manualLockState = 0
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            // Clears any pending lock so a later sensor event cannot override
            // SCREEN_ORIENTATION_USER.
            orientationEventListener?.disable()
        }
        showSystemUI()
    }

    /**
     * Alterna entre fullscreen y normal.
     */
    fun toggleFullscreen(lockOrientation: Boolean = true) {
        // The same lockOrientation goes to exitFullscreen, so toggling out with the default true
        // locks portrait, unlike exitFullscreen's own default of false.
        if (_isInFullscreen.value) {
            exitFullscreen(lockOrientation)
        } else {
            enterFullscreen(lockOrientation)
        }
    }

    /**
     * Verifica si está en modo fullscreen.
     */
    fun isFullscreen(): Boolean = _isInFullscreen.value

    /**
     * Verifica si hay un bloqueo manual activo.
     */
    fun isManualLockActive(): Boolean = manualLockState != 0

    /**
     * Limpia recursos.
     */
    fun release() {
        // After this, enable() calls are no-ops, so later locks are set but never released by
        // rotation.
        orientationEventListener?.disable()
        orientationEventListener = null
        manualLockState = 0
    }

    /**
     * Oculta las barras del sistema.
     */
    private fun hideSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.window.insetsController?.apply {
                hide(WindowInsets.Type.systemBars())
                // Bars reappear temporarily on an edge swipe and hide again on their own.
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            activity.window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            )
        }
    }

    /**
     * Muestra las barras del sistema.
     */
    private fun showSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Only shows the bars. The swipe behavior set in hideSystemUI stays on the controller.
            activity.window.insetsController?.show(WindowInsets.Type.systemBars())
        } else {
            @Suppress("DEPRECATION")
            activity.window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            )
        }
    }
}
