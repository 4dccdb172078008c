/*
 * Implements the player callback interface by writing every event to the log at warning level and
 * passing a few of them on to optional lambdas. Play reports true and pause or end reports false
 * through onStateChanged. Entering either landscape or vertical fullscreen reports true, and
 * leaving either reports false, through onFullscreenChanged. Playback errors go to
 * onPlaybackError. The ad, back-button and destroy callbacks also call the interface's default
 * implementation after logging. Every other event, including buffering, seeking, casting,
 * picture-in-picture, source and config changes, is only logged. A lambda left null is skipped
 * through a safe call.
 */
package com.cyvirix.video

import android.util.Log
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.lannolor.aztecavideo.callback.AztecaPlayerCallback
import org.json.JSONObject

/**
 * Manejador de callbacks de Azteca Player
 * Registra en el log los eventos del reproductor de video y audio
 */
class AztecaPlayerCallbackHandler(
    private val tag: String = "AztecaPlayerCallback",
    private val onPlaybackError: ((org.json.JSONObject?) -> Unit)? = null,
    private val onStateChanged: ((Boolean) -> Unit)? = null,
    private val onFullscreenChanged: ((Boolean) -> Unit)? = null
) : AztecaPlayerCallback {

    /**
     * Logs the instance hash on each construction, so that several handler instances can be told
     * apart in the log.
     */
    init {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: Handler CREATED - hashCode: ${this.hashCode()}")
    }

    // MARK: - Eventos de Reproducción
    override fun onReady() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: ✅ onReady - Player listo")
    }

    override fun onPlay() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: ▶️ onPlay - Video empezó a reproducirse")
        // Only onPlay reports true. Ready, buffering and seek events do not touch the state
        // callback.
        onStateChanged?.invoke(true)
    }

    override fun onPause() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: ⏸️ onPause - Video pausado")
        // Pause and end both report false, so the receiver cannot tell a paused video from a
        // finished one by this value.
        onStateChanged?.invoke(false)
    }

    override fun onEnd() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 🏁 onEnd - Video terminado")
        onStateChanged?.invoke(false)
    }

    override fun onBuffering() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: ⏳ onBuffering - Cargando/buffering")
    }

    /**
     * String errors are only logged and never reach onPlaybackError, which is fed solely by
     * onPlaybackErrors.
     */
    override fun onError(error: String?) {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: ❌ onError - Error: $error")
    }

    override fun onSeek(positionMs: Long) {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 🎬 onSeek - Seek a posición: ${positionMs}ms")
    }

    // MARK: - Navegación
    override fun onNext() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: ⏭️ onNext - Siguiente video")
    }

    override fun onPrevious() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: ⏮️ onPrevious - Video anterior")
    }

    // MARK: - Fullscreen
    override fun onFullscreen() {
        // Landscape and vertical fullscreen share the same boolean, so the receiver learns that
        // fullscreen changed but not which orientation.
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 🔲 onFullscreen - Entró a fullscreen landscape")
        onFullscreenChanged?.invoke(true)
    }

    override fun offFullscreen() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 🔳 offFullscreen - Salió de fullscreen landscape")
        onFullscreenChanged?.invoke(false)
    }

    override fun onVerticalFullscreen() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 📱 onVerticalFullscreen - Entró a fullscreen vertical")
        onFullscreenChanged?.invoke(true)
    }

    override fun offVerticalFullscreen() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 📲 offVerticalFullscreen - Salió de fullscreen vertical")
        onFullscreenChanged?.invoke(false)
    }

    // MARK: - Eventos de Publicidad (IMA)
    override fun onAdErrorEvent(error: com.google.ads.interactivemedia.v3.api.AdError) {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 🚫 onAdErrorEvent - Error de anuncio: ${error.message}")
        // Calling super keeps the interface's default handling of the ad error after logging it.
        // The ad pause, resume and event overrides below follow the same pattern.
        super.onAdErrorEvent(error)
    }

    override fun onAdEvents(type: com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType) {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 🎯 onAdEvents - Evento de anuncio: $type")
        super.onAdEvents(type)
    }

    override fun onAdPauseRequested() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: ⏸️ onAdPauseRequested - Pausa solicitada por anuncio")
        super.onAdPauseRequested()
    }

    override fun onAdResumeRequested() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: ▶️ onAdResumeRequested - Continuación solicitada por anuncio")
        super.onAdResumeRequested()
    }

    // MARK: - Botón Atrás del Player
    override fun onBackPressed(): Boolean {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: ⬅️ onBackPressed - Botón Atrás presionado en el player")
        // The handler makes no back-press decision of its own. The result is whatever the
        // interface's default returns.
        return super.onBackPressed()
    }

    // MARK: - Destroy
    override fun onDestroy() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 🛡️ onDestroy - Player siendo destruido")
        // Destroy is logged and delegated, but no lambda is told. Holders of the state and
        // fullscreen values get no final reset from this handler.
        super.onDestroy()
    }

    override fun onNewSourceAdded() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 🆕 onNewSourceAdded - Nueva fuente agregada")
    }

    override fun onLocalSourceAdded() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 💾 onLocalSourceAdded - Fuente local agregada")
    }

    /**
     * The config object may be null. It is written to the log as is, and no lambda receives it.
     */
    override fun onConfigChange(config: JSONObject?) {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: ⚙️ onConfigChange - Config cambió: $config")
    }

    // MARK: - Chromecast
    override fun onCastAvailable(state: Boolean?) {
        // Cast availability may be null. Every cast session stage below is only logged, and none
        // of them changes state through the lambdas.
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 📡 onCastAvailable - Cast disponible: $state")
    }

    override fun onCastSessionStarting() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 📡 onCastSessionStarting - Iniciando sesión de cast...")
    }

    override fun onCastSessionStarted() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 📡 onCastSessionStarted - Sesión de cast iniciada")
    }

    override fun onCastSessionStartFailed() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 📡 onCastSessionStartFailed - Falló inicio de cast")
    }

    override fun onCastSessionEnding() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 📡 onCastSessionEnding - Terminando sesión de cast...")
    }

    override fun onCastSessionEnded() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 📡 onCastSessionEnded - Sesión de cast terminada")
    }

    override fun onCastSessionResuming() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 📡 onCastSessionResuming - Reanudando sesión de cast...")
    }

    override fun onCastSessionResumed() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 📡 onCastSessionResumed - Sesión de cast reanudada")
    }

    override fun onCastSessionResumeFailed() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 📡 onCastSessionResumeFailed - Falló reanudación de cast")
    }

    override fun onCastSessionSuspended() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 📡 onCastSessionSuspended - Sesión de cast suspendida")
    }

    override fun onPlaybackErrors(error: JSONObject?) {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 💥 onPlaybackErrors - Error de playback: $error")
        // The error object is forwarded as received, null included, so the receiving lambda must
        // handle a null argument.
        onPlaybackError?.invoke(error)
    }

    override fun onEmbedErrors(error: JSONObject?) {
        // Embed errors are logged but not forwarded, so onPlaybackError never sees them.
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 💥 onEmbedErrors - Error de embed: $error")
    }

    override fun onEnterPipMode() {
        // Picture-in-picture entry and exit are only logged. Neither changes the fullscreen or
        // state callbacks.
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 🖼️ onEnterPipMode - Entró a PiP")
    }

    override fun onExitPipMode() {
        Log.w("AztecaPlayerCallback", "CALLBACK TEST: 🖼️ onExitPipMode - Salió de PiP")
    }
}
