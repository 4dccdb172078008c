package com.cyvirix.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galneria.auth.viewModel.AuthViewModel
import com.galneria.data.local.Modules
import com.cyvirix.data.BottomNavigationMenu
import com.cyvirix.data.MainDestinationEnum
import com.cyvirix.video.VideoContentData
import com.cyvirix.viewModel.AppNavigationViewModel

/**
 * Composable principal de la aplicación.
 * Delega la navegación principal y la visualización del video en MainScreenRouteComposable.
 *
 * @param modules Lista de módulos.
 * @param bottomNavMenu Lista de items de menú para la navegación inferior.
 * @param authViewModel ViewModel para gestionar el estado de autenticación.
 * @param appNavigationViewModel ViewModel que gestiona la navegación entre módulos.
 * @param activeVideoData Datos del video actualmente reproduciéndose.
 * @param onCloseVideo Callback que se invoca al cerrar el video.
 * @param isInPipMode Indica si estamos en modo PiP (Picture-in-Picture).
 * @param isInFullscreenMode Indica si el video está en modo pantalla completa.
 */
@Composable
fun MainScreenComposable(
    modules: List<Modules>?,
    bottomNavMenu: List<BottomNavigationMenu>,
    authViewModel: AuthViewModel,
    appNavigationViewModel: AppNavigationViewModel,
    activeVideoData: VideoContentData? = null,
    onCloseVideo: () -> Unit = {},
    isInPipMode: Boolean = false,
    isInFullscreenMode: Boolean = false
) {
    // Pure pass-through: every argument, defaults included, is forwarded unchanged, so any new
    // parameter added here must also be passed on in this call.
    MainScreenRouteComposable(
        modules = modules,
        bottomNavMenu = bottomNavMenu,
        authViewModel = authViewModel,
        appNavigationViewModel = appNavigationViewModel,
        activeVideoData = activeVideoData,
        onCloseVideo = onCloseVideo,
        isInPipMode = isInPipMode,
        isInFullscreenMode = isInFullscreenMode
    )
}

// ============================================================================
// PREVIEWS
// ============================================================================

/**
 * Preview del composable principal sin video activo.
 */
@AppPreviews
@Composable
fun MainScreenComposablePreview() {
    // With no factory given, viewModel() uses the default one, so both view models must be
    // creatable by it or the preview fails to render.
    val authViewModel = viewModel<AuthViewModel>()
    val appNavigationViewModel = viewModel<AppNavigationViewModel>()
    // modules is an empty list rather than null, and activeVideoData stays at its null default, so
    // this shows the no-video state with all five menu destinations.
    MainScreenComposable(
        modules = emptyList(),
        bottomNavMenu = listOf(
            BottomNavigationMenu(MainDestinationEnum.Home),
            BottomNavigationMenu(MainDestinationEnum.Live),
            BottomNavigationMenu(MainDestinationEnum.Results),
            BottomNavigationMenu(MainDestinationEnum.Favorites),
            BottomNavigationMenu(MainDestinationEnum.Search)
        ),
        authViewModel = authViewModel,
        appNavigationViewModel = appNavigationViewModel
    )
}

/**
 * Preview del composable principal con video activo.
 */
@AppPreviews
@Composable
fun MainScreenComposableWithVideoPreview() {
    val authViewModel = viewModel<AuthViewModel>()
    val appNavigationViewModel = viewModel<AppNavigationViewModel>()

    // onCloseVideo keeps its no-op default and both isInPipMode and isInFullscreenMode stay false,
    // so the video is shown outside PiP and fullscreen.
    MainScreenComposable(
        modules = emptyList(),
        bottomNavMenu = listOf(
            BottomNavigationMenu(MainDestinationEnum.Home),
            BottomNavigationMenu(MainDestinationEnum.Live)
        ),
        authViewModel = authViewModel,
        appNavigationViewModel = appNavigationViewModel,
        activeVideoData = VideoContentData(
            url = "https://example.com/video.mp4",
            title = "Video de prueba"
        )
    )
}
