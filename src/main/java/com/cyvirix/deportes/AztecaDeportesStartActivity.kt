/*
 * Hosts the app's Compose navigation graph (splash, force-update gate, main home) and keeps an
 * embedded video player in step with screen orientation and picture-in-picture. Video state lives
 * in a shared view model, while the activity keeps its own session flags, isVideoSessionActive and
 * isClosingVideo, which gate every orientation and PiP decision. A session opens in
 * navigateToVideoPlayer, which arms PiP auto-enter. It ends in cleanupVideoState, which locks
 * portrait, disables PiP, clears the view model and then polls on the main thread until the active
 * video data is gone. Fragment callbacks feed playback, visibility, fullscreen and PiP changes
 * back into the view model and refresh the PiP parameters, and intents carrying notification
 * extras are forwarded to the notification navigation manager.
 */
package com.cyvirix.deportes

import android.app.PictureInPictureParams
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Rational
import androidx.fragment.app.FragmentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.auth.viewModel.AuthViewModel
import com.galneria.utils.NotificationPermissionHandler
import com.galneria.utils.theme.AztecaDeportesTheme
import com.galneria.utils.theme.DarkBlue
import com.cyvirix.data.BottomNavigationMenu
import com.cyvirix.data.MainDestinationEnum
import com.cyvirix.data.di.DependencyProvider
import com.cyvirix.deportes.analytics.MetricsUtils
import com.cyvirix.insider.InsiderUtils
import com.cyvirix.insider.NotificationData
import com.cyvirix.insider.NotificationNavigationManager
import com.cyvirix.navigation.ForceUpdateRoute
import com.cyvirix.navigation.MainHomeRoute
import com.cyvirix.navigation.SplashRoute
import com.cyvirix.splashActivity.SplashScreenComposable
import com.cyvirix.ui.MainScreenRouteComposable
import com.cyvirix.ui.forceupdate.ForceUpdateGateComposable
import com.cyvirix.video.VideoContentData
import com.cyvirix.video.VideoNavigationHandler
import com.cyvirix.video.VideoPlayerFragment
import com.cyvirix.video.LocalVideoNavigationHandler
import com.cyvirix.viewModel.AppNavigationViewModel
import com.cyvirix.viewModel.SharedVideoViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Implements the player, PiP and player-state callbacks and the video navigation handler itself,
 * so every player event lands on the same session flags and handler.
 */
@AndroidEntryPoint
class AztecaDeportesStartActivity : FragmentActivity(),
    VideoPlayerFragment.VideoPlayerCallbacks,
    VideoNavigationHandler,
    VideoPlayerFragment.PipModeCallbacks,
    VideoPlayerFragment.PlayerStateCallbacks {

    private val appNavigationViewModel: AppNavigationViewModel by viewModels()

    private val videoViewModel: SharedVideoViewModel by viewModels()

    /**
     * Taken from a shared provider instead of viewModels(), so the callbacks assigned to it in
     * onCreate replace whatever callbacks that shared instance held before.
     */
    internal val authViewModel: AuthViewModel = AuthViewModelProvider.authViewModelInstance
    /**
     * True from cleanupVideoState until the close poll releases it; while true, canEnterPipNow,
     * pipParamsAllowed and canAllowVideoOrientation all return false.
     */
    private var isClosingVideo = false
    /**
     * Counts 100 ms close polls; at 10, roughly one second after the first poll, the runnable
     * stops waiting for portrait or for the data to clear.
     */
    private var closeCheckAttempts = 0
    private var isVideoSessionActive = false
    /**
     * Counts the extra videoViewModel.cleanup() calls made when the data outlives the polls,
     * capped by maxForcedCleanupAttempts.
     */
    private var forcedCleanupAttempts = 0
    private val maxForcedCleanupAttempts = 2

    private val closeCheckHandler = Handler(Looper.getMainLooper())


    /**
     * Polls after a close. If the data is gone and the screen is portrait on the first run, it
     * resets and stops. If the screen is still landscape, it repeats every 100 ms until 10
     * attempts, then stops. If the data is still alive after 10 attempts, it calls cleanup and
     * retries after 300 ms, at most twice, so the worst case is about 1 s + 2 × (0.3 s + 1 s)
     * before it gives up.
     */
    private val finishVideoClosingRunnable = object : Runnable {
        override fun run() {
            val nativeGone = videoViewModel.activeVideoData == null

            // VERIFICAR ORIENTACIÓN PARA VIDEO LANDSCAPE
            val isInPortraitOrientation =
                resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

            if (nativeGone && isInPortraitOrientation) {
                lockPortrait()
                isClosingVideo = false
                closeCheckAttempts = 0
                forcedCleanupAttempts = 0
            } else if (nativeGone && closeCheckAttempts >= 10) {
                lockPortrait()
                isClosingVideo = false
                closeCheckAttempts = 0
                forcedCleanupAttempts = 0
            } else if (!nativeGone && closeCheckAttempts >= 10) {
                Log.w(
                    TAG,
                    "finishVideoClosing: activeVideoData still alive after cleanup. forcedCleanupAttempts=$forcedCleanupAttempts"
                )
                lockPortrait()
                closeCheckAttempts = 0

                if (forcedCleanupAttempts < maxForcedCleanupAttempts) {
                    forcedCleanupAttempts++
                    videoViewModel.cleanup()
                    closeCheckHandler.postDelayed(this, 300)
                } else {
                    Log.e(
                        TAG,
                        "finishVideoClosing: activeVideoData was not cleared after forced cleanup. Keeping portrait and releasing closing state."
                    )
                    lockPortrait()
                    isClosingVideo = false
                    forcedCleanupAttempts = 0
                }
            } else {
                // Covers both still waiting for the data to clear and data cleared but not yet
                // portrait; portrait is requested again on each tick.
                lockPortrait()
                closeCheckAttempts++
                closeCheckHandler.postDelayed(this, 100)
            }
        }
    }

    private fun lockPortrait() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * Unlocks sensor rotation only for a live, non-closing, non-PiP session that is also
     * fullscreen; when that session is not fullscreen, the current requested orientation is left
     * as it is.
     */
    private fun allowVideoOrientation() {
        if (!canAllowVideoOrientation()) {
            lockPortrait()
            return
        }

        if (videoViewModel.isInFullscreenMode) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    companion object {
        const val TAG = "AztecaDeportesStartActivity"
    }


    private fun isInPipMode() = videoViewModel.isInPipMode

    private fun isInFullscreenMode() = videoViewModel.isInFullscreenMode

    private fun isVideoPlaying() = videoViewModel.isVideoPlaying

    override fun onCreate(savedInstanceState: Bundle?) {

        // EdgeToEdge.enable() call should precede super.onCreate().
        // Statements executed during onCreate() should not access the content view hierarchy.
        // Access the content view hierarchy in the setContent lambda.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(scrim = Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(
                scrim = DarkBlue.toArgb(),
            )
        )

        // Per the note above, super.onCreate runs only after edge-to-edge is enabled.
        super.onCreate(savedInstanceState)

        // Procesar el intent al iniciar la actividad
        if (savedInstanceState == null) {
            handleIntent(intent)
        }

        Log.d(TAG, "onCreate called")


        // Each login success pushes the user data to the Insider utils and records the metric with
        // a fixed provider "google" and isPromoted false.
        authViewModel.onLoginSuccessAction = { imUser, email, name ->
            InsiderUtils.setUserDataToInsider(imUser, email, name)
            val provider = "google"
            val isPromoted = false
            MetricsUtils.trackLoginSuccess(provider, isPromoted)
        }

        authViewModel.onLogoutAction = {
            MetricsUtils.trackLogout()
        }


        // Runs in lifecycleScope next to composition, so it is cancelled with the activity rather
        // than with any composable.
        lifecycleScope.launch {
            startupCoroutine()
        }
        setContent {
            val navController = rememberNavController()
            LaunchedEffect(Unit) {
                startNavigationEffect(this@AztecaDeportesStartActivity)
            }
            AztecaDeportesTheme {
                NotificationPermissionHandler()
                // Exposes this activity as the video navigation handler, so composables anywhere
                // in the tree can call navigateToVideoPlayer or onClosePlayer.
                CompositionLocalProvider(
                    LocalVideoNavigationHandler provides this@AztecaDeportesStartActivity
                ) {
                    Surface {
                        AppNavigation(navController)
                    }
                }
            }
        }
    }


    /**
     * The graph starts at SplashRoute and uses a 300 ms fade, with no delay, for both entering and
     * exiting screens.
     */
    @Composable
    private fun AppNavigation(
        navController: NavHostController
    ) {
        Log.i(TAG, "onCreate: Start AppNavigation")
        val context = LocalContext.current
        NavHost(
            navController = navController,
            startDestination = SplashRoute,
            enterTransition = {
                fadeIn(
                    animationSpec = tween(300, 0),
                    initialAlpha = 0f
                )
            },
            exitTransition = {
                fadeOut(
                    animationSpec = tween(300, 0),
                    targetAlpha = 0f
                )
            },
        ) {
            composable<SplashRoute> {
                val lifeCycle = LocalLifecycleOwner.current.lifecycle
                // On the splash screen, the exit that DoubleBackExitHandler confirms finishes the
                // activity.
                DoubleBackExitHandler(
                    true,
                    onExitConfirmed = { finish() }
                )
                LaunchedEffect(Unit) {
                    splashLifecycleEffect(lifeCycle, this@AztecaDeportesStartActivity)
                }
                LaunchedEffect(Unit) {
                    splashContextEffect(lifeCycle, context)
                }
                // Navigation out of the splash screen is launched in lifecycleScope, so it keeps
                // running even if the splash composable leaves composition first.
                SplashScreenComposable(
                    onNavigationReady = {
                        lifecycleScope.launch {
                            navigateFromSplashEffect(
                                navController = navController
                            )
                        }
                    }
                )
            }
            composable<ForceUpdateRoute> {
                ForceUpdateGateComposable(
                    appNavigationViewModel = appNavigationViewModel,
                    onContinueToApp = {
                        navController.navigate(MainHomeRoute) {
                            // Removing the gate itself from the back stack means Back from home
                            // cannot return to the force-update screen.
                            popUpTo<ForceUpdateRoute> { inclusive = true }
                        }
                    }
                )
            }
            composable<MainHomeRoute> {
                Log.i(
                    TAG,
                    "AppNavigation: Main_home - Video active: ${
                        videoViewModel.activeVideoData != null
                    }, playing: ${videoViewModel.isVideoPlaying}, PIP: ${videoViewModel.isInPipMode}, fullscreen: ${videoViewModel.isInFullscreenMode}"
                )
                val deportesHome by appNavigationViewModel.aztecaDeportesHome.collectAsStateWithLifecycle()
                LaunchedEffect(Unit) {
                    mainHomeEffect(this@AztecaDeportesStartActivity)
                }
                val menu = listOf(
                    BottomNavigationMenu(MainDestinationEnum.Home),
                    BottomNavigationMenu(MainDestinationEnum.Live),
                    BottomNavigationMenu(MainDestinationEnum.Results),
                    BottomNavigationMenu(MainDestinationEnum.Favorites),
                    BottomNavigationMenu(MainDestinationEnum.Search),
                    BottomNavigationMenu(MainDestinationEnum.User_Info),
                )

                // Read from the view model each time this destination recomposes, and passed down
                // unchanged.
                val activeVideoData = videoViewModel.activeVideoData

                // Closing from the UI goes through cleanupVideoState, the same path onClosePlayer
                // takes, and playback changes go through this activity's override so PiP
                // auto-enter stays in sync.
                MainScreenRouteComposable(
                    modules = deportesHome?.modules,
                    bottomNavMenu = menu,
                    authViewModel = authViewModel,
                    appNavigationViewModel = appNavigationViewModel,
                    activeVideoData = activeVideoData,
                    onCloseVideo = {
                        Log.d(TAG, "onCloseVideo called - disabling PIP")
                        cleanupVideoState()
                    },
                    isInPipMode = videoViewModel.isInPipMode,
                    isInFullscreenMode = videoViewModel.isInFullscreenMode,
                    onPlaybackStateChanged = { isPlaying ->
                        this@AztecaDeportesStartActivity.onPlaybackStateChanged(isPlaying)
                    }
                )
            }
        }
    }


    /**
     * Intents delivered to an existing instance are forwarded the same way as the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Procesar el intent al recibir un nuevo intent metadata
        handleIntent(intent)
    }

    /**
     * The flags change before disablePipMode, so the setPictureInPictureParams override already
     * sees no live session and sends auto-enter off. The close poll is scheduled only after
     * cleanup has been asked to clear the data.
     */
    private fun cleanupVideoState() {
        isClosingVideo = true
        isVideoSessionActive = false
        closeCheckAttempts = 0
        lockPortrait()
        disablePipMode()
        videoViewModel.cleanup()
        scheduleFinishVideoClosingCheck()
    }

    /**
     * Removing before posting keeps a single poll chain running even when cleanup is requested
     * twice in a row.
     */
    private fun scheduleFinishVideoClosingCheck() {
        closeCheckHandler.removeCallbacks(finishVideoClosingRunnable)
        closeCheckHandler.postDelayed(finishVideoClosingRunnable, 100)
    }

    private fun cancelFinishVideoClosingCheck() {
        closeCheckHandler.removeCallbacks(finishVideoClosingRunnable)
    }

    /**
     * On API 31 and later this sends auto-enter off; below that it sends empty params. Either way
     * it goes through the override below, which drops it on devices without PiP.
     */
    private fun disablePipMode() {
        try {
            val builder = PictureInPictureParams.Builder()
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                builder.setAutoEnterEnabled(false)
            }
            setPictureInPictureParams(builder.build())
        } catch (e: Exception) {
            Log.e(TAG, "disablePipMode: Error disabling PIP", e)
        }
    }

    /**
     * When leaving the app with a playing session, auto-enter is re-armed at 16:9, on API 31 and
     * later only; otherwise PiP is disarmed.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (!canEnterPipNow()) {
            disablePipMode()
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                val params = PictureInPictureParams.Builder()
                    .setAutoEnterEnabled(true)
                    .setAspectRatio(Rational(16, 9))
                    .build()
                setPictureInPictureParams(params)
            } catch (e: Exception) {
                Log.e(TAG, "onUserLeaveHint: Error enabling PIP", e)
            }
        }
    }

    /**
     * PiP is disarmed before super.onPause whenever the session cannot enter it, so a paused or
     * closing video is not carried into PiP.
     */
    override fun onPause() {
        if (!canEnterPipNow()) {
            disablePipMode()
        }
        super.onPause()
    }

    /**
     * Sensor rotation returns only for a live fullscreen session that is not in PiP; any other
     * state is forced back to portrait.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: isVideoPlaying=${videoViewModel.isVideoPlaying}, isInPipMode=${videoViewModel.isInPipMode}")
        if (canAllowVideoOrientation()) {
            allowVideoOrientation()
        } else {
            lockPortrait()
        }
    }

    /**
     * Both delayed runnables are cancelled, so neither the close poll nor the hidden-player check
     * runs after destruction.
     */
    override fun onDestroy() {
        cancelFinishVideoClosingCheck()
        closeCheckHandler.removeCallbacks(playerHiddenRunnable)
        super.onDestroy()
    }

    /**
     * Rotation itself drives fullscreen, with landscape meaning fullscreen true, but only while a
     * rotation-eligible session exists.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (!canAllowVideoOrientation()) {
            lockPortrait()
            return
        }

        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        videoViewModel.onFullscreenChanged(isLandscape)
    }

    private val playerHiddenRunnable = Runnable {
        playerHidden()
    }

    private fun isPipDeviceSupported(): Boolean {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
    }

    /**
     * Stricter than pipParamsAllowed: it also needs device support and active playback, and it
     * gates actually entering PiP.
     */
    private fun canEnterPipNow(): Boolean {
        return isPipDeviceSupported() &&
            isVideoSessionActive &&
            !isClosingVideo &&
            videoViewModel.activeVideoData != null &&
            videoViewModel.isVideoPlaying
    }

    /**
     * Unlike canEnterPipNow, playback is not required, so a paused session can still receive
     * params, typically with auto-enter off.
     */
    private fun pipParamsAllowed(): Boolean {
        return isVideoSessionActive &&
            !isClosingVideo &&
            videoViewModel.activeVideoData != null
    }

    /**
     * Every PiP params update in this class funnels through here. Devices without PiP get nothing,
     * and when no session is live the requested params are replaced with auto-enter off; for
     * example, a play event after close asks for auto-enter true but sends false.
     */
    override fun setPictureInPictureParams(params: PictureInPictureParams) {
        if (!isPipDeviceSupported()) {
            return
        }

        if (!pipParamsAllowed()) {
            val disabledParams = PictureInPictureParams.Builder().apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    setAutoEnterEnabled(false)
                }
            }.build()
            super.setPictureInPictureParams(disabledParams)
            return
        }

        super.setPictureInPictureParams(params)
    }

    /**
     * Refuses entry, returning false, unless a playing session with video data exists.
     */
    override fun enterPictureInPictureMode(params: PictureInPictureParams): Boolean {
        if (!canEnterPipNow()) {
            return false
        }
        return super.enterPictureInPictureMode(params)
    }

    @Deprecated("Deprecated in android.app.Activity")
    override fun enterPictureInPictureMode() {
        if (!canEnterPipNow()) {
            return
        }
        super.enterPictureInPictureMode()
    }

    /**
     * The system-reported state goes to the view model first; if the view model does not end up in
     * PiP, auto-enter is disarmed.
     */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        videoViewModel.onPipModeSystemChanged(isInPictureInPictureMode)
        if (!videoViewModel.isInPipMode) {
            disablePipMode()
        }
    }

    @Deprecated("Deprecated in android.app.Activity")
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        videoViewModel.onPipModeSystemChanged(isInPictureInPictureMode)
        if (!videoViewModel.isInPipMode) {
            disablePipMode()
        }
    }

    // ============ VideoPlayerFragment.PlayerStateCallbacks ============

    override fun onPlayerVisibilityChanged(isVisible: Boolean) {
        // Hiding is debounced: each visibility change cancels the pending check, and a hide
        // schedules it 700 ms later, so becoming visible again within 700 ms keeps the session
        // open.
        Log.d(TAG, "onPlayerVisibilityChanged: $isVisible")

        closeCheckHandler.removeCallbacks(playerHiddenRunnable)

        if (!isVisible) {
            // Cerrar la sesión si el reproductor sigue oculto tras el retardo.
            closeCheckHandler.postDelayed(playerHiddenRunnable, 700)
        }
    }

    /**
     * Forces a close only for an open, non-closing session that has video data and is neither in
     * PiP nor fullscreen; in every other case the hide is just logged.
     */
    private fun playerHidden() {
        if (isVideoSessionActive && !isClosingVideo && !isInPipMode() && !isInFullscreenMode() && videoViewModel.activeVideoData != null) {
            Log.w(TAG, "Player hidden without onClosePlayer. Forcing video session close.")
            cleanupVideoState()
        } else {
            Log.d(
                TAG,
                "Player hidden ignored. session=$isVideoSessionActive, closing=$isClosingVideo, pip=${isInPipMode()}, fullscreen=${isInFullscreenMode()}, activeVideo=${videoViewModel.activeVideoData != null}"
            )
        }
    }

    /**
     * Shared guard for orientation: any false condition means the activity stays portrait.
     */
    private fun canAllowVideoOrientation(): Boolean {
        return isVideoSessionActive &&
            videoViewModel.activeVideoData != null &&
            !isClosingVideo &&
            !isInPipMode()
    }

    // ============ VideoNavigationHandler ============

    override fun onNavigateToLive() {
        // Only logs; no navigation happens here.
        Log.d(TAG, "onNavigateToLive")
    }

    /**
     * An explicit close cancels the pending hidden check, so cleanup runs once from here.
     */
    override fun onClosePlayer() {
        Log.d(TAG, "onClosePlayer")
        closeCheckHandler.removeCallbacks(playerHiddenRunnable)
        cleanupVideoState()
    }

    /**
     * Pending close polls and hidden checks are cancelled first, so a leftover poll from the
     * previous video cannot force portrait or call cleanup on the new one. The flags are set
     * before the view model, orientation and PiP calls, because canAllowVideoOrientation and
     * pipParamsAllowed read them.
     */
    override fun navigateToVideoPlayer(videoData: VideoContentData) {
        cancelFinishVideoClosingCheck()
        closeCheckHandler.removeCallbacks(playerHiddenRunnable)
        isClosingVideo = false
        forcedCleanupAttempts = 0
        isVideoSessionActive = true
        videoViewModel.onNavigateToVideo(videoData)
        allowVideoOrientation()
        // On API 31 and later the session arms auto-enter at 16:9; the override still sends
        // auto-enter off if the view model has no active video data yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                val params = PictureInPictureParams.Builder()
                    .setAutoEnterEnabled(true)
                    .setAspectRatio(Rational(16, 9))
                    .build()
                setPictureInPictureParams(params)
            } catch (e: Exception) {
                Log.e(TAG, "navigateToVideoPlayer: PIP params error", e)
            }
        }
    }

    // ============ VideoPlayerFragment.PipModeCallbacks ============

    override fun onEnterPipMode() {
        Log.d(TAG, "onEnterPipMode")
        // If the view model rejects the entry and stays out of PiP, auto-enter is disarmed so the
        // system does not keep trying.
        videoViewModel.onEnterPipMode()
        if (!videoViewModel.isInPipMode) {
            disablePipMode()
        }
    }

    override fun onExitPipMode() {
        Log.d(TAG, "onExitPipMode")
        videoViewModel.onExitPipMode()
    }

    override fun onFullscreenChanged(isFullscreen: Boolean) {
        Log.d(TAG, "onFullscreenChanged: $isFullscreen")
        videoViewModel.onFullscreenChanged(isFullscreen)
    }


    /**
     * The view model is updated on every API level, but auto-enter is refreshed only on API 31 and
     * later. For example, a pause sets auto-enter false, so leaving the app does not enter PiP
     * with a paused video, and a resume sets it true again if the session still allows params.
     */
    override fun onPlaybackStateChanged(isPlaying: Boolean) {
        videoViewModel.onPlaybackStateChanged(isPlaying)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return
        }

        // Actualizar auto-enter PiP segun el estado de reproduccion
        val canAutoEnter = isPlaying && pipParamsAllowed()
        try {
            val params = PictureInPictureParams.Builder()
                .setAutoEnterEnabled(canAutoEnter)
                .setAspectRatio(Rational(16, 9))
                .build()
            setPictureInPictureParams(params)
        } catch (e: Exception) {
            Log.e(TAG, "onPlaybackStateChanged: PIP params error", e)
        }
    }


    /**
     * Suspends until remoteConfigData emits its first value accepted by
     * setupPrivateLoginContentConfig(). The private content is then fetched with privateCfg, or an
     * empty string when it is absent. A failed fetch is dropped by getOrNull, so no content is
     * set, but the private flag is still set from the same config.
     */
    suspend fun setupPrivateLoginContent() {

        val remoteConfigData = DependencyProvider.provideRemoteConfigFetch().remoteConfigData

        remoteConfigData.first(setupPrivateLoginContentConfig())
            ?.let { data ->

                val privateContent = authViewModel.getPrivateLoginContentSuspend(
                    data.privateLoginConfig?.privateCfg.orEmpty()
                ).getOrNull()

                privateContent?.let {
                    authViewModel.setPrivateLoginConfig(it)
                }

                authViewModel.setPrivateLoginValue(data.privateLoginConfig?.`private`)
                Log.i(TAG, "setPrivateLoginConfig: set")
            }
    }

    /**
     * Every extra with a non-null value is copied as a string. The map is forwarded only when a
     * key equals "tipo" or "contenido" in any case, so extras {TIPO=a, id=5} are sent with both
     * entries and type 0, while {id=5} is ignored.
     */
    private fun handleIntent(intent: Intent?) {
        intent?.extras?.let { bundle ->
            val dataMap = mutableMapOf<String, String>()

            // Recorrer todas las claves y añadirlas al mapa
            bundle.keySet().forEach { key ->
                val value = bundle.get(key)?.toString()
                if (value != null) {
                    dataMap[key] = value
                }
            }

            val hasValue = dataMap.keys.any { it.equals("tipo", ignoreCase = true) } ||
                           dataMap.keys.any { it.equals("contenido", ignoreCase = true) }

            if (hasValue) {
                val notificationData = NotificationData(
                    type = 0,
                    data = dataMap
                )

                // Notificar al manager
                NotificationNavigationManager.onNotificationClicked(notificationData)
            }
        }
    }
}
