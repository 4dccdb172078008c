package com.cyvirix.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.auth.provider.GoogleAuthProvider
import com.galneria.auth.ui.UserSignInModalComposable
import com.galneria.auth.utils.ModalLoginState
import com.galneria.auth.utils.LocalModalLoginState
import com.galneria.auth.viewModel.AuthViewModel
import com.galneria.data.local.Modules
import com.galneria.utils.sharedPrefs.SharedPrefUtils
import com.cyvirix.data.BottomNavigationMenu
import com.cyvirix.data.MainDestinationEnum
import com.cyvirix.data.di.DependencyProvider
import com.cyvirix.deportes.rememberDoubleBackExitRequest
import com.cyvirix.deportes.analytics.MetricsContentContext
import com.cyvirix.deportes.analytics.MetricsUtils
import com.cyvirix.video.VideoContentData
import com.cyvirix.video.LocalVideoOverlayController
import com.cyvirix.video.controller.VideoOverlayController
import com.cyvirix.viewModel.AppNavigationViewModel

/**
 * Ruta principal que maneja el video overlay globalmente.
 *
 * Envuelve el contenido de MainScreen y agrega el VideoOverlay como una capa
 * superior que se mantiene visible durante la navegación entre pestañas.
 *
 * @param activeVideoData Datos del video actual (opcional, también se obtiene del Controller)
 * @param onCloseVideo Callback para cerrar el video
 * @param isInPipMode Si la app está en modo PiP
 * @param isInFullscreenMode Si el video está en modo fullscreen
 */
@Composable
fun MainScreenRouteComposable(
    modules: List<Modules>?,
    bottomNavMenu: List<BottomNavigationMenu>,
    authViewModel: AuthViewModel,
    appNavigationViewModel: AppNavigationViewModel,
    activeVideoData: VideoContentData? = null,
    onCloseVideo: () -> Unit = {},
    isInPipMode: Boolean = false,
    isInFullscreenMode: Boolean = false,
    onPlaybackStateChanged: (Boolean) -> Unit = {}
) {
    val context = LocalContext.current
    val navController = rememberNavController()

    val navBackStackEntry = navController.currentBackStackEntryAsState().value
    val currentRoute = navBackStackEntry?.destination?.route
    // Recomputed only when the route changes; the route is null until the nav graph has a back
    // stack entry.
    val currentTab = remember(currentRoute) { MainDestinationEnum.fromRoute(currentRoute) }

    // Doble back para salir: cierra la Activity
    val onBackExit = rememberDoubleBackExitRequest(5000L) {
        // Nothing is finished when no Activity is found in the context's wrapper chain.
        context.findActivity()?.finish()
    }

    // ------------------------------------------------------------------
    //  METRICS: Screen views centralizadas solo para Live, Favorites y User_Info.
    //  Results y Search se omiten aquí.
    // ------------------------------------------------------------------
    LaunchedEffect(currentRoute) {
        // Home and tabs not listed give null here, so no screen_view is sent from this effect for
        // them; the effect runs again only when the route changes.
        val contentContext = when (currentTab) {
            MainDestinationEnum.Results -> {
                Log.d(
                    TAG,
                    "[METRICS] centralised SKIP Results — auto-trackeado por ResultsRouteComposable | route=$currentRoute"
                )
                null
            }

            MainDestinationEnum.Search -> {
                Log.d(
                    TAG,
                    "[METRICS] centralised SKIP Search — auto-trackeado por SearchScreenRoute/SearchResultScreenComposable | route=$currentRoute"
                )
                null
            }

            MainDestinationEnum.Favorites -> MetricsContentContext(
                screenName = "Favoritos",
                section = "Favoritos",
                program = "Favoritos"
            )

            MainDestinationEnum.Live -> MetricsContentContext(
                screenName = "En Vivo",
                section = "En Vivo",
                program = "En Vivo"
            )

            MainDestinationEnum.User_Info -> MetricsContentContext(
                screenName = "Perfil",
                section = "Perfil",
                program = "Perfil"
            )

            else -> null
        }

        contentContext?.let {
            Log.d(TAG, "[METRICS] centralised screen_view -> ${it.screenName} route=$currentRoute")
            MetricsUtils.trackScreenView(it)
        }
    }

    val internalOverlayController = LocalVideoOverlayController.current
    // The created controller is remembered, so its callbacks go through these holders to reach the
    // latest lambdas instead of the ones from the first composition.
    val currentOnCloseVideo by rememberUpdatedState(onCloseVideo)
    val currentOnPlaybackStateChanged by rememberUpdatedState(onPlaybackStateChanged)

    // Reutilizar el controller de LocalVideoOverlayController si existe; si no, crear uno.
    val overlayController = remember(internalOverlayController) {
        // A controller coming from LocalVideoOverlayController is reused as is, and the callbacks
        // given here are not attached to it; a created one lives until that local changes.
        internalOverlayController ?: VideoOverlayController.create(
            onCloseVideo = { currentOnCloseVideo() },
            onPlaybackStateChanged = { isPlaying -> currentOnPlaybackStateChanged(isPlaying) }
        )
    }

    // METRICS: al cerrarse un video (activeVideoData pasa a null), trackear el screen_view
    // de la pestaña visible debajo del overlay.
    var videoWasActive by remember { mutableStateOf(false) }
    // Read during composition so the effect restarts when the controller's video changes; the
    // effect reads the controller again when it runs.
    val overlayVideoData = overlayController.activeVideoData
    LaunchedEffect(overlayVideoData) {
        val isVideoActive = overlayController.activeVideoData != null
        // Tracks only the change from a video to no video; videoWasActive starts false, so a first
        // run with no video sends nothing.
        if (!isVideoActive && videoWasActive) {
            val contentContext = when (currentTab) {
                MainDestinationEnum.Home -> MetricsContentContext(
                    screenName = "Home",
                    section = "home",
                    program = "home"
                )
                MainDestinationEnum.Live -> MetricsContentContext(
                    screenName = "En Vivo",
                    section = "En Vivo",
                    program = "En Vivo"
                )
                MainDestinationEnum.Favorites -> MetricsContentContext(
                    screenName = "Favoritos",
                    section = "Favoritos",
                    program = "Favoritos"
                )
                MainDestinationEnum.Results -> MetricsContentContext(
                    screenName = "Resultados",
                    section = "Resultados",
                    program = "Resultados"
                )
                MainDestinationEnum.Search -> MetricsContentContext(
                    screenName = "Buscar",
                    section = "Buscar",
                    program = "Buscar"
                )
                MainDestinationEnum.User_Info -> MetricsContentContext(
                    screenName = "Perfil",
                    section = "Perfil",
                    program = "Perfil"
                )
                else -> null
            }
            contentContext?.let {
                Log.d(TAG, "[METRICS] screen_view after video close -> ${it.screenName} route=$currentRoute")
                MetricsUtils.trackScreenView(it)
            }
        }
        // Updated after the check so the next run compares against this value.
        videoWasActive = isVideoActive
    }

    // Rutas de Policy y EmailSupport
    val isPolicyRoute = currentRoute == MainDestinationEnum.Policy.route || currentRoute == MainDestinationEnum.EmailSupport.route

    // Estado de redirección a login y de splash, guardados con rememberSaveable
    var userHasRedirectedToLogin by rememberSaveable { mutableStateOf(false) }
    // rememberSaveable keeps these flags across Activity recreation, unlike the plain remember
    // used for videoWasActive.
    var isSplashLoading by rememberSaveable { mutableStateOf(true) }

    // LOGIN
    val loginConfig by authViewModel.privateLoginConfig.collectAsState()
    // Kept as State instead of a delegate so the effect below reads the value current when it
    // runs; only loginConfig restarts that effect, not changes to this value.
    val loginValue = authViewModel.privateLoginValue.collectAsState()
    val remoteConfig = DependencyProvider.provideRemoteConfigFetch()
    val remoteData by remoteConfig.remoteConfigData.collectAsStateWithLifecycle()
    // CUSTOMIZE CONTENT
    val customizeContent = AuthViewModelProvider.customizeContentInstance
    // MODALLOGIN
    val modalLoginState = remember { ModalLoginState() }


    LaunchedEffect(loginConfig) {
        // && binds tighter than ||, so the FIRST_INSTALL check only applies to "0": "0" prompts
        // only while that preference is blank, while "1" and "2" prompt on every loginConfig
        // change.
        if(loginValue.value == "0" && SharedPrefUtils.getSharedPreference(context, "FIRST_INSTALL").isBlank() || loginValue.value == "1" || loginValue.value == "2") {
            if (loginConfig != null) {
                authViewModel.sessionStatus(context = context) { isOpen ->
                    if (!isOpen) {
                        MetricsUtils.trackLoginBanner(isMandatory = false, isModal = true, screenName = "Home", section = "home", channel = "Azteca Deportes", program = "home")
                        // The lambda writes FIRST_INSTALL, which makes the "0" branch above false
                        // on later runs; the second argument is false only for "1".
                        modalLoginState.openModalSignIn({ SharedPrefUtils.saveSharedPreference(context, "FIRST_INSTALL", "Displayed") }, loginValue.value != "1")
                    } else {
                        Log.d(TAG, "MainScreenRouteComposable: modalLoginIsNotDisplayed")
                    }
                }
            }
            // Runs whether or not the session is open, and does not wait for the sessionStatus
            // callback above.
            if (loginValue.value == "1") modalLoginState.apply { displayCloseButton = false }
        }
    }


    // Runs again for each new non-null remoteData emission.
    LaunchedEffect(remoteData) {
        if (remoteData != null) {
            customizeContent.getCategoryKeyForV2 {
                customizeContent.getCustomizedPreferencesFromUser(context)
            }
        }
    }

    // Sincronizar activeVideoData con overlayController cuando cambie.
    LaunchedEffect(activeVideoData) {
        if (activeVideoData != null) {
            // Activar el overlay con el nuevo video si aún no es el activo
            if (overlayController.activeVideoData != activeVideoData) {
                overlayController.navigateToVideo(activeVideoData)
                // Fallbacks: section defaults to "home", blank title sends null content and title,
                // videoAssetId wins over contentId, and program falls back to section, then
                // "home". Example: program null with section "futbol" gives program "futbol".
                val screenName = if (activeVideoData.isLive) "En Vivo" else "Video"
                Log.d(TAG, "[METRICS] screen_view video | screen=$screenName | playlistTitle='${activeVideoData.playlistTitle}' | title='${activeVideoData.title}'")
                MetricsUtils.trackScreenView(
                    MetricsContentContext(
                        screenName = screenName,
                        section = activeVideoData.section ?: "home",
                        channel = activeVideoData.channel ?: "Azteca Deportes",
                        videoTitle = activeVideoData.title.takeIf { it.isNotBlank() },
                        playlist = activeVideoData.playlistTitle,
                        videoId = activeVideoData.videoAssetId ?: activeVideoData.contentId,
                        program = activeVideoData.program ?: activeVideoData.section ?: "home"
                    )
                )
            }
        } else {
            // Solo cerrar cuando el overlay estaba activo
            if (overlayController.activeVideoData != null) {
                // The guard keeps closeVideo from being called on the first run with no video.
                overlayController.closeVideo()
            }
        }
    }

    // Actualizar estado PiP en el controller
    LaunchedEffect(isInPipMode) {
        overlayController.updatePipMode(isInPipMode)
    }

    // Actualizar estado Fullscreen en el controller
    LaunchedEffect(isInFullscreenMode) {
        overlayController.updateFullscreenMode(isInFullscreenMode)
    }

    // Determinar si el video es full vertical 
    val isFullVertical = overlayController.activeVideoData?.isFullVertical == true

    // Ocultar el contenido (header, bottom menu, contenido) en PiP, fullscreen o video full vertical
    val shouldShowContent = !overlayController.isInPipMode &&
                            !overlayController.isInFullscreenMode &&
                            !isFullVertical


    // Verificar si hay video activo (tanto desde overlayController como desde activeVideoData)
    val hasActiveVideo = overlayController.activeVideoData != null || activeVideoData != null

    /**
     * Maneja la navegación hacia atrás:
     * 1. Cerrar el video si hay uno activo
     * 2. Navegar a la pestaña anterior en el backstack si existe
     * 3. Redirigir a Home desde otras pestañas si no hay backstack
     * 4. Desde Home sin backstack, usar double-back to exit
     */
    fun handleBackPress() {
        val hasActiveVideo = overlayController.activeVideoData != null || activeVideoData != null

        // Si hay video activo, cerrarlo antes de cualquier otra navegación
        if (hasActiveVideo) {
            // Closes both the controller and the parent's state, then returns so one back press
            // only closes the video.
            overlayController.closeVideo()
            onCloseVideo()
            return
        }

        // Tracking de skip de login si es necesario
        if (currentRoute == MainDestinationEnum.User_Login.route && userHasRedirectedToLogin && isSplashLoading) {
            DependencyProvider.provideMediarithmicsTracker().trackLoginSkip()
            MetricsUtils.trackLoginError(
                provider = "back",
                isModal = false,
                screenName = currentTab.route
            )
            // Both flags are cleared so this skip is tracked at most once for the saved state.
            userHasRedirectedToLogin = false
            isSplashLoading = false
        }

        // Verificar si hay una pestaña anterior en el backstack antes de intentar popBackStack
        val hasPreviousTab = navController.previousBackStackEntry != null

        // Comportamiento normal de pestañas
        if (hasPreviousTab) {
            // Hay backstack, navegar hacia atrás
            navController.popBackStack()
        } else {
            // No hay backstack, redirigir a Home o salir de la app
            if (currentTab != MainDestinationEnum.Home) {
                // Redirigir a Home desde cualquier otra pestaña
                navController.navigate(MainDestinationEnum.Home.route) {
                    // Replaces any Home entry instead of stacking a second one; launchSingleTop
                    // keeps a single Home on top.
                    popUpTo(MainDestinationEnum.Home.route) {
                        inclusive = true
                    }
                    launchSingleTop = true
                }
            } else {
                // Estamos en Home y no hay backstack: usar double-back to exit
                onBackExit()
            }
        }
    }

    BackHandler(enabled = false) {
        handleBackPress()
    }

    // Rebuilt on each composition, so it carries the current tab and activeVideoData to
    // navigateWithAuthCheck.
    val userClickNavBar: (MainDestinationEnum) -> Unit = { mainDestinationEnum ->
        navigateWithAuthCheck(
            authViewModel,
            context,
            overlayController,
            activeVideoData,
            currentTab,
            onCloseVideo,
            navController,
            modalLoginState,
            mainDestinationEnum)
    }

    val onBackPress: () -> Unit = {
        handleBackPress()
    }

    val onLoginPress: () -> Unit = {
        requestSignInOrNavigate(
            authViewModel,
            context,
            overlayController,
            onCloseVideo,
            navController,
            currentTab,
            modalLoginState
        )
    }

    // para header, menu y contenido
    MainScreenContentComposable(
      bottomNavMenu = bottomNavMenu,
      currentDestination = currentTab,
      hasActiveVideo = hasActiveVideo,
      onDestinationChange = userClickNavBar,
      onBackClick = onBackPress,
      onUserClick = onLoginPress,
      showTopBar = shouldShowContent,
      showBottomBar = shouldShowContent,
    ) { paddingValues ->
        // Proveer ModalLoginState y controller al árbol de pestañas para que puedan
        // abrir el modal de login y acceder al reproductor overlay.
        CompositionLocalProvider(
            LocalModalLoginState provides modalLoginState,
            LocalVideoOverlayController provides overlayController
        ) {
        val bottomPadding = paddingValues.calculateBottomPadding()

        // Navigation content
        AppNavHostBottomBarComposable(
            modules = modules,
            navController = navController,
            bottomPadding = bottomPadding,
            onNavigate = { tab -> 
                navController.navigate(tab.route)
            },
            authViewModel,
            appNavigationViewModel
        )

        // VIDEO OVERLAY GLOBAL - FLOTANTE SOBRE TODO
        // Sin padding inferior cuando el video es full vertical
        val miniPlayerBottomPadding = if (isFullVertical) {
            0.dp
        } else {
            paddingValues.calculateBottomPadding()
        }
        
        overlayController.VideoOverlay(
            paddingBottom = miniPlayerBottomPadding
        )
        overlayController.VideoBackHandler()

        // Modal sin alterar a los contenedores Screen individuales
        // Ocultar modal en las rutas Policy y EmailSupport
        if (modalLoginState.getShowModalSignIn() && !isPolicyRoute) {
            val modifier = Modifier.fillMaxWidth()
            val googleAuth = GoogleAuthProvider(context = context, viewModel = authViewModel)
            UserSignInModalComposable(
                modifier = modifier,
                onDismissRequest = {
                    // METRICS: skip del login
                    MetricsUtils.trackLoginError(
                        provider = "skip",
                        isModal = true,
                        screenName = currentTab.route
                    )
                    if(modalLoginState.getOptionalValue()) modalLoginState.contentToOpen?.invoke()
                    modalLoginState.closeModalSignIn()
                },
                onCompleteRequest = {
                    // Continuar con el contenido pendiente sin bloquear el modal
                    modalLoginState.contentToOpen?.invoke()
                },
                onPrivacyPolicyClick = {
                    navController.navigate(MainDestinationEnum.Policy.route)
                },
                onSupportLinkClick = {
                    navController.navigate(MainDestinationEnum.EmailSupport.route)
                },
                authProvider = googleAuth,
                displayCloseButton = modalLoginState.displayCloseButton
            )
        }
        }
    }
}

/**
 * Navega a un destino específico verificando autenticación si es necesario.
 * Para User_Info requiere autenticación, para otros destinos navega directamente.
 * 
 * @param authViewModel ViewModel para verificar autenticación
 * @param context Contexto de Android
 * @param videoOverlayController Controller del video overlay
 * @param activeVideoData Datos del video activo (opcional)
 * @param currentTab Pestaña actual
 * @param onCloseVideo Callback para cerrar el video
 * @param navController NavController para navegación
 * @param modalLoginState Estado del modal de login
 * @param targetDestination Destino al que se quiere navegar
 */
private fun navigateWithAuthCheck(
    authViewModel: AuthViewModel,
    context: Context,
    videoOverlayController: VideoOverlayController,
    activeVideoData: VideoContentData?,
    currentTab: MainDestinationEnum,
    onCloseVideo: () -> Unit,
    navController: NavController,
    modalLoginState: ModalLoginState,
    targetDestination: MainDestinationEnum
) {
    when (targetDestination) {
        MainDestinationEnum.User_Info -> {
            // Pedir login si el usuario no está autenticado
            authViewModel.sessionStatus(context) { isOpen ->
                if (isOpen) {
                    // USUARIO LOGUEADO: cerrar el video si está activo y navegar al perfil
                    if (videoOverlayController.activeVideoData != null) {
                        Log.d(TAG, "Cerrando video por navegación a perfil de usuario")
                        videoOverlayController.closeVideo()
                        onCloseVideo()
                    }
                    navController.navigate(MainDestinationEnum.User_Info.route)
                } else {
                    // USUARIO NO LOGUEADO: modal contextual sobre la pestaña activa
                    DependencyProvider.provideMediarithmicsTracker().trackLoginOpen()
                    // Example: Home gives "Home" and "cartelera"; a tab not listed sends its enum
                    // name as both values.
                    val (loginScreenName, loginSection) = when (currentTab) {
                        MainDestinationEnum.Home -> "Home" to "cartelera"
                        MainDestinationEnum.Search -> "Buscar" to "Buscar"
                        MainDestinationEnum.Favorites -> "Favoritos" to "Favorito"
                        MainDestinationEnum.Results -> "Resultados" to "Resultados"
                        MainDestinationEnum.Live -> "En Vivo" to "En Vivo"
                        else -> currentTab.name to currentTab.name
                    }
                    MetricsUtils.trackLoginBanner(
                        isMandatory = true,
                        isModal = true,
                        screenName = loginScreenName,
                        section = loginSection,
                        channel = "Azteca Deportes",
                        program = loginSection
                    )
                    // The post-login action closes any active video before opening the profile, as
                    // in the logged-in branch; the second argument is false here.
                    modalLoginState.openModalSignIn({
                        // Tras el login, cerrar el video si está activo y navegar al perfil
                        if (videoOverlayController.activeVideoData != null) {
                            Log.d(TAG, "Cerrando video por navegación a perfil tras login")
                            videoOverlayController.closeVideo()
                            onCloseVideo()
                        }
                        navController.navigate(MainDestinationEnum.User_Info.route)
                    }, false)
                }
            }
        }
        else -> {
            // Al cambiar de pestaña con video activo, cerrarlo
            if (videoOverlayController.activeVideoData != null || activeVideoData != null) {
                // No cerrar el video si estamos navegando a la misma pestaña
                if (targetDestination != currentTab) {
                    videoOverlayController.closeVideo()
                    onCloseVideo()
                }
            }
            
            // Navegar normalmente a otras pestañas
            navController.navigate(targetDestination.route) {
                // Removes any existing entry of the target before pushing it again, without
                // launchSingleTop. Example: stack Home, Live and Live tapped again gives Home,
                // Live, with Live as a new entry.
                popUpTo(targetDestination.route) { inclusive = true }
            }
        }
    }
}

/**
 * Solicita autenticación o navega al perfil si el usuario ya está autenticado.
 * Se invoca cuando el usuario presiona el botón de login.
 * 
 * @param authViewModel ViewModel para verificar autenticación
 * @param context Contexto de Android
 * @param videoOverlayController Controller del video overlay
 * @param onCloseVideo Callback para cerrar el video si está activo
 * @param navController NavController para navegación
 * @param currentTab Pestaña actual para tracking
 * @param modalLoginState Estado del modal de login
 */
private fun requestSignInOrNavigate(
    authViewModel: AuthViewModel,
    context: Context,
    videoOverlayController: VideoOverlayController,
    onCloseVideo: () -> Unit,
    navController: NavController,
    currentTab: MainDestinationEnum,
    modalLoginState: ModalLoginState
) {
    // The result arrives through the callback; return@sessionStatus only leaves that lambda.
    authViewModel.sessionStatus(context) { isSessionOpen ->
        if (isSessionOpen) {
            // USUARIO YA AUTENTICADO: cerrar el video si está activo y navegar al perfil
            if (videoOverlayController.activeVideoData != null) {
                Log.d(TAG, "Cerrando video por navegación a perfil de usuario")
                videoOverlayController.closeVideo()
                onCloseVideo()
            }
            navController.navigate(MainDestinationEnum.User_Info.route)
            return@sessionStatus
        }
        // USUARIO NO AUTENTICADO: Mostrar modal de login contextual sobre la pestaña activa
        DependencyProvider.provideMediarithmicsTracker().trackLoginOpen()
        val (loginScreenName, loginSection) = when (currentTab) {
            MainDestinationEnum.Home -> "Home" to "cartelera"
            MainDestinationEnum.Search -> "Buscar" to "Buscar"
            MainDestinationEnum.Favorites -> "Favoritos" to "Favorito"
            MainDestinationEnum.Results -> "Resultados" to "Resultados"
            MainDestinationEnum.Live -> "En Vivo" to "En Vivo"
            else -> currentTab.name to currentTab.name
        }
        MetricsUtils.trackLoginBanner(
            isMandatory = true,
            isModal = true,
            screenName = loginScreenName,
            section = loginSection,
            channel = "Azteca Deportes",
            program = loginSection
        )
        modalLoginState.openModalSignIn({
            // Tras el login, cerrar el video si está activo y navegar al perfil
            if (videoOverlayController.activeVideoData != null) {
                Log.d(TAG, "Cerrando video por navegación a perfil tras login")
                videoOverlayController.closeVideo()
                onCloseVideo()
            }
            navController.navigate(MainDestinationEnum.User_Info.route)
        }, false)
    }
}

/**
 * Busca la Activity asociada al Context recorriendo la jerarquía de ContextWrappers.
 * 
 * @return La Activity si se encuentra, null en caso contrario
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

private const val TAG = "MainScreenRoute"
