/*
 * Manages picture-in-picture for a media3 PlayerView. It holds a weak reference to the view and
 * registers a broadcast receiver for the PIP action intents. It builds PictureInPictureParams with
 * a clamped aspect ratio, one play/pause RemoteAction and a source rect hint. enterPip switches
 * the view to zoom resize mode and turns its controller off, saving the previous values for
 * exitPip to restore. isPipApplied marks that window, so that setPlayerView does not overwrite the
 * saved resize mode while PIP is active.
 */
package com.lannolor.aztecavideo.mediastream.presentation

import android.app.Activity
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.os.Build
import android.util.Log
import android.util.Rational

import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import com.lannolor.aztecavideo.AzLog

import java.lang.ref.WeakReference

class PipManager(private val context: Context) {

    /**
     * A weak reference, so this manager does not keep the view alive; the playerView getter yields
     * null once it is cleared or collected.
     */
    private var playerViewRef: WeakReference<PlayerView>? = null
    private var pipActionReceiver: PipActionReceiver? = null
    /**
     * Prevents a second registration; unregisterReceiver resets it, even when unregistering
     * throws.
     */
    private var isReceiverRegistered = false
    /**
     * The resize mode that exitPip restores. It is captured by enterPip, and by setPlayerView only
     * outside PIP.
     */
    private var originalResizeMode = 0

    // Capturar useController original para restaurar en exitPip.
    private var originalUseController = true

    // True between enterPip changing the view and exitPip restoring it.
    private var isPipApplied = false

    private val playerView: PlayerView?
        get() = playerViewRef?.get()

    companion object {
        private const val TAG = "PipManager"

        /**
         * Relación de aspecto usada cuando no se conoce el tamaño del video.
         */
        private val FALLBACK_ASPECT_RATIO = Rational(16, 9)

        /**
         * Límites de relación de aspecto aceptados por PictureInPictureParams.
         */
        private val MAX_ASPECT_RATIO = Rational(239, 100)
        // The bounds are reciprocals: 239/100 is 2.39 wide, and 100/239 is about 0.418 tall.
        private val MIN_ASPECT_RATIO = Rational(100, 239)
    }

    /**
     * Checks only the device feature. enterPip, updatePipActions and setAutoEnterEnabled return
     * early when this is false.
     */
    fun isPipSupported(): Boolean {
        // Verificar que el dispositivo tenga la feature habilitada
        return context.packageManager.hasSystemFeature(android.content.pm.PackageManager.FEATURE_PICTURE_IN_PICTURE)
    }

    fun setPlayerView(playerView: PlayerView) {
        playerViewRef = WeakReference(playerView)
        // During PIP the view is in ZOOM mode, so capturing it then would make exitPip restore
        // ZOOM instead of the real original.
        if (!isPipApplied) {
            originalResizeMode = playerView.resizeMode
        }
    }

    /**
     * Limpia la referencia débil al PlayerView.
     */
    fun clearPlayerView() {
        // Only the reference is dropped; the saved resize mode and controller flag stay for a
        // later exitPip.
        playerViewRef?.clear()
        playerViewRef = null
    }

    /**
     * Configura el listener para las acciones del PIP.
     */
    fun setActionListener(listener: PipActionReceiver.PipActionListener) {
        AzLog.d(TAG, "Setting PIP action listener")
        // The listener is held by PipActionReceiver itself, not by this instance;
        // unregisterReceiver sets it back to null.
        PipActionReceiver.setActionListener(listener)
    }

    fun registerReceiver(activity: Activity) {
        if (!isReceiverRegistered) {
            AzLog.d(TAG, "Registering PIP broadcast receiver")
            pipActionReceiver = PipActionReceiver()
            // These action strings must equal those of the intents wrapped in PendingIntents by
            // createPipActions, or taps never reach the receiver.
            val filter = IntentFilter().apply {
                addAction("com.lannolor.aztecavideo.PIP_PLAY_PAUSE")
                addAction("com.lannolor.aztecavideo.PIP_CLOSE")
            }

            // Android 13+ requiere especificar el exported flag
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33, a context-registered receiver must declare RECEIVER_EXPORTED or
                // RECEIVER_NOT_EXPORTED.
                activity.registerReceiver(
                    pipActionReceiver,
                    filter,
                    Context.RECEIVER_EXPORTED
                )
            } else {
                activity.registerReceiver(pipActionReceiver, filter)
            }

            isReceiverRegistered = true
            AzLog.d(TAG, "PIP receiver registered successfully")
        } else {
            AzLog.d(TAG, "Receiver already registered or API level too low")
        }
    }

    fun unregisterReceiver(activity: Activity) {
        if (isReceiverRegistered) {
            pipActionReceiver?.let {
                try {
                    activity.unregisterReceiver(it)
                } catch (e: Exception) {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered; it is logged and ignored.
                    Log.w(TAG, "unregisterReceiver: ignoring (receiver may already be unregistered)", e)
                } finally {
                    // Limpiar el listener y el estado pase lo que pase.
                    PipActionReceiver.setActionListener(null)
                    isReceiverRegistered = false
                    pipActionReceiver = null
                }
            }
        }
    }

    private fun createPipActions(activity: Activity, isPlaying: Boolean): List<RemoteAction> {
        AzLog.d(TAG, "Creating PIP actions (isPlaying: $isPlaying)")

        // Botón Play/Pause
        val playPauseIntent =
            Intent("com.lannolor.aztecavideo.PIP_PLAY_PAUSE").apply {
                // An explicit package limits delivery of the broadcast to this app.
                setPackage(activity.packageName)
            }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call resolve to the same
        // PendingIntent, updated in place rather than duplicated.
        val playPausePendingIntent =
            PendingIntent.getBroadcast(
                activity,
                0,
                playPauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        // The icon shows what a tap will do: pause while playing, play while paused.
        val playPauseIcon =
            if (isPlaying) {
                Icon.createWithResource(
                    activity,
                    android.R.drawable.ic_media_pause
                )
            } else {
                Icon.createWithResource(
                    activity,
                    android.R.drawable.ic_media_play
                )
            }

        val playPauseTitle = if (isPlaying) "Pausar" else "Reproducir"
        return listOf(
            RemoteAction(
                playPauseIcon,
                playPauseTitle,
                playPauseTitle,
                playPausePendingIntent
            )
        )
    }

    fun enterPip(
        activity: Activity,
        playerView: PlayerView? = null,
        isPlaying: Boolean = false
    ): Boolean {
        if (!isPipSupported()) {
            Log.w(TAG, "PIP not supported on this device")
            return false
        }

        AzLog.d(TAG, "Entering PIP mode (isPlaying: $isPlaying)")
        // An explicit argument wins over the stored reference. With neither, PIP is still
        // requested, with only the 16:9 fallback ratio and the actions.
        val view = playerView ?: this.playerView
        view?.let {
            originalResizeMode = it.resizeMode
            // Guardar useController original y ocultar los controles durante el PIP.
            originalUseController = it.useController
            // ZOOM fills the PIP window and crops the edges instead of letterboxing.
            it.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            it.useController = false
            it.hideController()
            // Set only when a view was actually changed, which tells setPlayerView to stop
            // capturing resizeMode.
            isPipApplied = true
        }

        // Uses the same view whose visible rect becomes the hint, so the ratio and the hint
        // describe one surface.
        val aspectRatio = computeAspectRatio(view)
        val pipParams =
            PictureInPictureParams.Builder()
                .setAspectRatio(aspectRatio)

        pipParams.setActions(createPipActions(activity, isPlaying))

        view?.let {
            val sourceRectHint = Rect()
            // Window-level coordinates of the visible part of the view, used by the system to
            // animate the transition from that area.
            it.getGlobalVisibleRect(sourceRectHint)
            pipParams.setSourceRectHint(sourceRectHint)
        }

        val enterResult = activity.enterPictureInPictureMode(pipParams.build())
        AzLog.d(TAG, "PIP mode entry ${if (enterResult) "successful" else "failed"}")
        if (!enterResult) {
            // When the system refuses PIP, this rolls the view back to its saved resize mode and
            // controller state.
            exitPip(view)
        }
        return enterResult
    }

    fun updatePipActions(activity: Activity, isPlaying: Boolean) {
        if (!isPipSupported()) {
            return
        }

        AzLog.d(TAG, "Updating PIP actions (isPlaying: $isPlaying)")
        // Usar el mismo cálculo de aspect ratio que enterPip.
        val aspectRatio = computeAspectRatio(playerView)
        // These params carry only the aspect ratio and the actions; no source rect hint is set
        // here.
        activity.setPictureInPictureParams(
            PictureInPictureParams
                .Builder()
                .setAspectRatio(aspectRatio)
                .setActions(createPipActions(activity, isPlaying))
                .build()
        )
        AzLog.d(TAG, "PIP actions updated")
    }

    fun exitPip(playerView: PlayerView? = null) {
        val view = playerView ?: this.playerView
        // Restaurar resizeMode y useController guardados en enterPip.
        view?.let {
            // If enterPip never ran, this applies the values captured by setPlayerView, or the
            // defaults 0 and true.
            it.resizeMode = originalResizeMode
            it.useController = originalUseController
        }
        // Cleared even when no view was found, so setPlayerView captures resizeMode again
        // afterwards.
        isPipApplied = false
    }

    fun setAutoEnterEnabled(
        activity: Activity,
        enabled: Boolean,
        playerView: PlayerView? = null,
        isPlaying: Boolean = false
    ) {
        if (!isPipSupported()) {
            return
        }

        // Si no se pasa playerView, se usa la referencia guardada.
        val view = playerView ?: this.playerView
        val aspectRatio = computeAspectRatio(view)
        AzLog.d(TAG, "Setting PIP params - autoEnter: $enabled, aspectRatio: $aspectRatio")
        val pipParams = PictureInPictureParams.Builder()
            .setAspectRatio(aspectRatio)

        // Solo en Android 12+ (API 31)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // setAutoEnterEnabled exists only from API 31. On older versions the params are still
            // applied, without auto-enter.
            pipParams.setAutoEnterEnabled(enabled)
            AzLog.d(TAG, "Auto-enter enabled: $enabled (Android 12+)")
        }

        // Cuando autoEnter está activo, añadir las acciones del PIP.
        if (enabled) {
            // When disabled, these params carry no actions.
            pipParams.setActions(createPipActions(activity, isPlaying))
        }

        // Calcular sourceRectHint desde el área visible del PlayerView
        view?.let {
            val sourceRectHint = Rect()
            it.getGlobalVisibleRect(sourceRectHint)
            // The rect is empty when the view has no visible area, for example when off screen; an
            // empty hint is skipped.
            if (!sourceRectHint.isEmpty) {
                pipParams.setSourceRectHint(sourceRectHint)
                AzLog.d(TAG, "Source rect hint: $sourceRectHint")
            }
        }

        // Aplicar configuración
        try {
            // A failure here, such as rejected params, is logged and swallowed, so the caller gets
            // no signal.
            activity.setPictureInPictureParams(pipParams.build())
            AzLog.d(TAG, "PIP params set successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error setting PIP params", e)
        }
    }

    /**
     * Calcula el aspect ratio del video en reproducción para el PIP.
     *
     * Usa Player.videoSize si tiene dimensiones válidas; si no, 16:9.
     */
    private fun computeAspectRatio(view: PlayerView?): Rational {
        // Cualquier excepción al leer el player cae al valor por defecto 16:9.
        return try {
            // 1. videoSize del player
            val player: Player? = view?.player
            val videoSize = player?.videoSize
            // Zero or negative dimensions, such as before the first frame, fall through to 16:9.
            if (videoSize != null && videoSize.width > 0 && videoSize.height > 0) {
                val ratio = Rational(videoSize.width, videoSize.height)
                // This return leaves the function directly from inside try. Worked examples:
                // 1920x1080 gives 16:9, which is within bounds. 3000x1000 gives 3, above 2.39, so
                // it is clamped to 239/100. 1080x1920 gives about 0.56, which is kept.
                return when {
                    ratio > MAX_ASPECT_RATIO -> MAX_ASPECT_RATIO
                    ratio < MIN_ASPECT_RATIO -> MIN_ASPECT_RATIO
                    else -> ratio
                }
            }
            // 2. Valor por defecto
            FALLBACK_ASPECT_RATIO
        } catch (e: Exception) {
            // Any exception while reading the player, not only bad dimensions, ends here with the
            // 16:9 fallback.
            Log.w(TAG, "computeAspectRatio failed; falling back to 16:9", e)
            FALLBACK_ASPECT_RATIO
        }
    }
}
