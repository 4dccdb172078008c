package com.lannolor.aztecavideo.mediastream.presentation

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lannolor.aztecavideo.VideoInfo
import com.lannolor.aztecavideo.mediastream.domain.MediaContent
import com.lannolor.common.Lode

/**
 * Factory para crear PlayerUI con instancia única de PlayerViewModel
 */
object PlayerComposableFactory {
    
    /**
     * Crea UI del mini player a partir de un Lode
     * 
     * @param lode Objeto Lode con datos del video
     * @param isExpanded Si el mini player está expandido mostrando información
     * @param onClose Callback cuando se cierra completamente el mini player
     * @param onExpandChanged Callback cuando cambia el estado expandido
     * @param onFullscreenRequested Callback cuando el usuario quiere ver en pantalla completa
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun CreateMiniPlayer(
        lode: Lode,
        isExpanded: Boolean = true,
        onClose: () -> Unit,
        onExpandChanged: (Boolean) -> Unit,
        onFullscreenRequested: () -> Unit = {}
    ) {
        // The conversion runs again only when the lode is not equal to the previous one, not on
        // every recomposition.
        val mediaContent = remember(lode) { lodeToMediaContent(lode) }
        CreateMiniPlayer(
            mediaContent, 
            isExpanded,
            onClose, 
            onExpandChanged,
            onFullscreenRequested
        )
    }
    
    /**
     * Alternativa: Crear mini player desde VideoInfo
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun CreateMiniPlayer(
        videoInfo: VideoInfo,
        isExpanded: Boolean = true,
        onClose: () -> Unit,
        onExpandChanged: (Boolean) -> Unit,
        onFullscreenRequested: () -> Unit = {}
    ) {
        val mediaContent = remember(videoInfo) { videoInfoToMediaContent(videoInfo) }
        CreateMiniPlayer(
            mediaContent, 
            isExpanded,
            onClose, 
            onExpandChanged,
            onFullscreenRequested
        )
    }
    
    /**
     * Alternativa: Crear mini player desde MediaContent directamente
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun CreateMiniPlayer(
        mediaContent: MediaContent,
        isExpanded: Boolean = true,
        onClose: () -> Unit,
        onExpandChanged: (Boolean) -> Unit,
        onFullscreenRequested: () -> Unit = {}
    ) {
        // Resolved from the nearest ViewModelStoreOwner. Any caller under the same owner gets the
        // same PlayerViewModel, and the factory is used only when none exists yet.
        val viewModel: PlayerViewModel = viewModel<PlayerViewModel>(
            factory = PlayerViewModel.Factory()
        )
        
        MiniPlayerUI(
            mediaContent = mediaContent,
            viewModel = viewModel,
            isExpanded = isExpanded,
            onClose = onClose,
            onMinimize = onExpandChanged,
            onFullscreen = onFullscreenRequested
        )
    }
    
    /**
     * Crea UI para vista completa
     */
    @Composable
    fun CreateFullScreenPlayer(
        mediaContent: MediaContent,
        onBack: () -> Unit = {}
    ) {
        // This uses the same owner and key as the mini player, so both share one PlayerViewModel
        // and its playback state under a common owner.
        val viewModel: PlayerViewModel = viewModel<PlayerViewModel>(
            factory = PlayerViewModel.Factory()
        )
        
        PlayerUI(
            mediaContent = mediaContent,
            viewModel = viewModel,
            onFullscreenToggle = { onBack() }
        )
    }
    
    /**
     * Convierte Lode a MediaContent
     */
    private fun lodeToMediaContent(lode: Lode): MediaContent {
        // Only a case-insensitive "true" sets the flags; any other value gives false. An empty
        // vast becomes null.
        return MediaContent(
            url = lode.getString("video"),
            title = lode.getString("title"),
            isLive = lode.getString("is_live").equals("true", ignoreCase = true),
            isPreview = lode.getString("is_preview").equals("true", ignoreCase = true),
            adTagUrl = lode.getString("vast").takeIf { it.isNotEmpty() },
            description = buildDescription(lode),
            thumbnailUrl = lode.getString("image")
        )
    }
    
    /**
     * Convierte VideoInfo a MediaContent
     */
    private fun videoInfoToMediaContent(videoInfo: VideoInfo): MediaContent {
        // An empty vastTag becomes null, the same as in the Lode conversion.
        return MediaContent(
            url = videoInfo.urlContent,
            title = videoInfo.title,
            isLive = videoInfo.isLive,
            isPreview = videoInfo.isPreview,
            adTagUrl = videoInfo.vastTag.takeIf { it.isNotEmpty() },
            description = videoInfo.descripcion,
            thumbnailUrl = videoInfo.image
        )
    }
    
    /**
     * Construye descripción desde datos adicionales del Lode
     */
    private fun buildDescription(lode: Lode): String {
        // The parts are kept in the order subtitle, program_desc, description, and empty fields
        // are skipped, so no blank lines appear. For example, subtitle "A" and description "B"
        // give "A\nB". With no parts the result is "".
        val parts = mutableListOf<String>()
        
        lode.getString("subtitle").takeIf { it.isNotEmpty() }?.let { parts.add(it) }
        lode.getString("program_desc").takeIf { it.isNotEmpty() }?.let { parts.add(it) }
        lode.getString("description").takeIf { it.isNotEmpty() }?.let { parts.add(it) }
        
        return parts.joinToString("\n")
    }
}
