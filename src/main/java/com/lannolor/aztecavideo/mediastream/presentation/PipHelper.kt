package com.lannolor.aztecavideo.mediastream.presentation

import android.app.Activity
import android.os.Build
import android.util.Log
import androidx.media3.ui.PlayerView
import com.lannolor.aztecavideo.AzLog
import com.lannolor.aztecavideo.mediastream.domain.PlayerState

/**
 * Helper centralizado para manejar toda la lógica del PIP.
 */
object PipHelper {

    private const val TAG = "PipHelper"

    /**
     * Intenta entrar en modo PIP.
     * Verifica todas las condiciones necesarias antes de intentar entrar.
     *
     * @param activity Activity actual (necesaria para entrar al PIP nativo)
     * @param playerViewModel ViewModel del player
     * @param pipManager Manager del PIP (PipManager)
     * @param isExpanded Estado actual del mini-player
     * @param setExpanded Callback para cambiar el estado expandido
     * @param onPrepareUi Callback opcional ejecutado justo antes de activar PIP
     * @return true si se intentó entrar al PIP, false si no se cumplieron las condiciones
     */
    fun enterPipIfPossible(
        activity: Activity,
        playerViewModel: PlayerViewModel,
        pipManager: PipManager,
        isExpanded: Boolean,
        setExpanded: (Boolean) -> Unit,
        onPrepareUi: () -> Unit = {}
    ): Boolean {
        // No entrar a PIP si se está transmitiendo en Cast
        if (playerViewModel.isCasting.value) {
            AzLog.d(TAG, "Cannot enter PIP: Cast mode is active")
            return false
        }

        // Verificar que el dispositivo soporte PIP
        if (!pipManager.isPipSupported()) {
            AzLog.d(TAG, "PIP not supported on this device")
            return false
        }

        val currentState = playerViewModel.playerState.value
        // True only for Playing with isPlaying set. Buffering and Ready still enter PIP, passing
        // false.
        val statusIsPlaying = (currentState as? PlayerState.Playing)?.isPlaying == true
        val isIdle = currentState is PlayerState.Idle

        AzLog.d("PipDebug", "PipHelper: Attempting to enter PIP. State: $currentState, isPlaying: $statusIsPlaying, isBuffering: ${currentState is PlayerState.Buffering}, isReady: ${currentState is PlayerState.Ready}, isIdle: ${currentState is PlayerState.Idle}")

        // No permitir PIP si el player está en IDLE (no hay contenido cargado)
        if (isIdle) {
            AzLog.d("PipDebug", "PipHelper: Cannot enter PIP: player is idle (no content loaded)")
            return false
        }

        // Every check before the try returns false without side effects.
        if (playerViewModel.isPipMode.value) {
            AzLog.d("PipDebug", "PipHelper: Already in PIP mode")
            return false
        }

        try {
            AzLog.d(TAG, "Entering PIP mode")
            // Ejecutar preparación previa de la UI
            onPrepareUi()

            // Si el mini-player está colapsado, expandirlo antes de entrar al PIP
            if (!isExpanded) {
                setExpanded(true)
            }

            // Marcar el modo PIP en el ViewModel
            playerViewModel.setPipMode(true)

            playerViewModel.playerView?.let { playerView ->
                // Configurar el PlayerView en el PipManager
                pipManager.setPlayerView(playerView)

                // Habilitar auto-enter en Android 12+ antes de entrar
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Auto-enter exists only on API 31 and above.
                    pipManager.setAutoEnterEnabled(
                        activity = activity,
                        enabled = true,
                        playerView = playerView,
                        isPlaying = statusIsPlaying
                    )
                }

                // Entrar al PIP nativo
                val entered = pipManager.enterPip(
                    activity = activity,
                    playerView = playerView,
                    isPlaying = statusIsPlaying
                )
                // A refused request leaves PIP mode off, so a later attempt is not rejected as
                // already in PIP. onPipModeChanged reports the actual transition.
                if (!entered) playerViewModel.setPipMode(false)
                return entered
            } ?: run {
                Log.e(TAG, "PlayerView is null, cannot enter PIP")
                playerViewModel.setPipMode(false)
                return false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to enter PIP mode", e)
            playerViewModel.setPipMode(false)
            return false
        }
    }

    /**
     * Maneja el cambio de modo PIP desde la Activity.
     *
     * @param isInPictureInPictureMode Estado del PIP
     * @param playerViewModel ViewModel del player
     * @param pipManager Manager del PIP (PipManager)
     * @param setExpanded Callback para expandir el mini-player cuando se entra al PIP
     */
    fun onPipModeChanged(
        isInPictureInPictureMode: Boolean,
        playerViewModel: PlayerViewModel,
        pipManager: PipManager,
        setExpanded: (Boolean) -> Unit
    ) {
        val playerView = playerViewModel.playerView

        if (isInPictureInPictureMode) {
            // Entró al modo PIP: expandir y asegurar estado
            setExpanded(true)
            playerView?.let {
                pipManager.setPlayerView(it)
                // Covers PIP entered without enterPipIfPossible, such as auto-enter, where the
                // flag would still be false.
                if (!playerViewModel.isPipMode.value) {
                    playerViewModel.setPipMode(true)
                }
            }
        } else {
            // Salió del modo PIP
            playerView?.let {
                pipManager.exitPip(it)
                playerViewModel.setPipMode(false)
            }
        }
    }

    /**
     * Verifica si el PIP debe poder activarse basado en el estado actual.
     * Útil para decidir si mostrar o habilitar el botón de PIP en la UI.
     */
    fun canEnterPip(
        isPrepared: Boolean,
        isPlaying: Boolean,
        isLive: Boolean,
        isFullscreen: Boolean,
        isInPipMode: Boolean
    ): Boolean {
        // Paused content is allowed only when live. For example, prepared, paused and not live
        // gives false, while prepared, paused and live gives true.
        return !isFullscreen && !isInPipMode && isPrepared && (isPlaying || isLive)
    }
}
