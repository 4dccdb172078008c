package com.lannolor.aztecavideo.mediastream.presentation

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.lannolor.aztecavideo.mediastream.domain.MediaContent

/**
 * Estado del mini-reproductor.
 * Controla si el reproductor está expandido o colapsado.
 */
class MiniPlayerState {
    /**
     * Starts expanded. isExpanded and mediaContent are independent: clear() does not collapse and
     * loadContent() does not expand.
     */
    var isExpanded by mutableStateOf(true)
        private set

    /**
     * Compose state, so composables reading it recompose on change. Only the methods below can
     * write it.
     */
    var mediaContent by mutableStateOf<MediaContent?>(null)
        private set

    /**
     * Expande el mini-reproductor.
     */
    fun expand() {
        isExpanded = true
    }

    /**
     * Colapsa el mini-reproductor.
     */
    fun collapse() {
        isExpanded = false
    }

    /**
     * Alterna entre expandido y colapsado.
     */
    fun toggle() {
        isExpanded = !isExpanded
    }

    /**
     * Carga un nuevo contenido en el mini-reproductor.
     */
    fun loadContent(content: MediaContent) {
        mediaContent = content
    }

    /**
     * Limpia el contenido del mini-reproductor.
     */
    fun clear() {
        mediaContent = null
    }

    /**
     * Verifica si hay contenido cargado.
     */
    fun isOpen(): Boolean {
        return mediaContent != null
    }
}
