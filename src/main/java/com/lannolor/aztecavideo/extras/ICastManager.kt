package com.lannolor.aztecavideo.extras

import android.content.Context
import com.lannolor.aztecavideo.VideoInfo
import com.lannolor.aztecavideo.VideoPlayer
import com.lannolor.aztecavideo.mediastream.domain.CastUiState
import kotlinx.coroutines.flow.StateFlow

/**
 * Interfaz para el gestor de Google Cast.
 */
interface ICastManager {
    /** StateFlow reactivo para que la UI observe cambios automáticamente. */
    val castUiState: StateFlow<CastUiState>

    /** Inicializa el SDK de Cast. */
    fun initialize(context: Context)

    /** Retorna true si hay una sesión de Cast activa. */
    fun isCastSessionActive(): Boolean

    /** Obtiene la información de debug. */
    fun getDebugInfo(): String

    /** Comienza la sesión de Cast. */
    fun startCasting()

    /** Termina/cierra la sesión de Cast. */
    fun endCasting()

    /** Carga o recarga el contenido actual en Cast. */
    fun reloadCasting()

    /** Pausa la reproducción remota. */
    fun pauseRemote()

    /** Reanuda la reproducción remota. */
    fun resumeRemote()

    /** Busca a una posición específica en el contenido remoto. */
    fun seekRemote(positionMs: Long)

    /**
     * Prepara contenido para ser casteado.
     */
    fun prepareContent(videoInfo: VideoInfo, localPlayer: VideoPlayer?)
}
