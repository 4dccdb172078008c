/*
 * Hosts a video player in a Fragment whose UI is one ComposeView: it shows BottomContent alone
 * while no content is loaded, and MiniPlayerUI above BottomContent once loadContent publishes a
 * MediaContent. Taps, SDK and ExoPlayer fullscreen events, back presses, rotations,
 * Picture-in-Picture actions and Chromecast callbacks all become PlayerAction values for
 * PlayerViewModel, paired with FullscreenManager calls and reported through the optional
 * AztecaPlayerCallbackBridge. The Compose states currentMediaContent, isExpanded and
 * isVerticalFullscreen are shared by the UI, the back handler and the rotation handler.
 * setPlayerCallback must run before onViewCreated, where the bridge is built. A play call made
 * before the view exists is held and replayed at the end of onViewCreated.
 */
package com.lannolor.aztecavideo.presentation

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.lannolor.aztecavideo.AzLog
import com.lannolor.aztecavideo.BasicPlayer
import com.lannolor.aztecavideo.VideoInfo
import com.lannolor.aztecavideo.VideoPlayer
import com.lannolor.aztecavideo.callback.AztecaPlayerCallback
import com.lannolor.aztecavideo.callback.AztecaPlayerCallbackBridge
import com.lannolor.aztecavideo.extras.ChromecastManager
import com.lannolor.aztecavideo.mediastream.data.MediastreamRepository
import com.lannolor.aztecavideo.mediastream.domain.MediaContent
import com.lannolor.aztecavideo.mediastream.domain.PlayerAction
import com.lannolor.aztecavideo.mediastream.domain.PlayerState
import com.lannolor.aztecavideo.mediastream.presentation.FullscreenManager
import com.lannolor.aztecavideo.mediastream.presentation.MiniPlayerUI
import com.lannolor.aztecavideo.mediastream.presentation.PipActionReceiver
import com.lannolor.aztecavideo.mediastream.presentation.PipHelper
import com.lannolor.aztecavideo.mediastream.presentation.PipManager
import com.lannolor.aztecavideo.mediastream.presentation.PlayerBehaviorConfig
import com.lannolor.aztecavideo.mediastream.presentation.PlayerViewModel
import com.lannolor.aztecavideo.model.SafeModeToken
import com.lannolor.common.Lode
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import androidx.compose.runtime.State
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Wait before onPause checks whether the activity really went into Picture-in-Picture. If after
 * this wait it is not in PiP and is still playing, playback is paused.
 */
private const val PIP_PAUSE_DELAY_MS = 300L

/**
 * Base de player en Fragment con UI en Compose (miniplayer, fullscreen, PiP y Chromecast).
 */
abstract class AztecaPlayerComposable : Fragment(), BasicPlayer {

    // ====================== Callbacks ======================
    private var customPlayerCallback: AztecaPlayerCallback? = null
    /**
     * Built in onViewCreated only when customPlayerCallback is already set, so otherwise it stays
     * null and every notify call through it is skipped by the safe call.
     */
    private var callbackBridge: AztecaPlayerCallbackBridge? = null

    /**
     * Only stores the callback. It takes effect only if called before onViewCreated, because that
     * is the one place the bridge is created and registered with the view model.
     */
    fun setPlayerCallback(callback: AztecaPlayerCallback) {
        customPlayerCallback = callback
        AzLog.d("AztecaPlayer", "📋 setPlayerCallback called with: ${callback.javaClass.simpleName}")
    }

    // ====================== ViewModel + Managers ======================
    protected lateinit var playerViewModel: PlayerViewModel
    /**
     * Both managers are created in onCreateView from the host activity, so members that use them
     * earlier, or after a view created without an activity, hit an uninitialized lateinit
     * property.
     */
    protected lateinit var fullscreenManager: FullscreenManager
    protected lateinit var pipManager: PipManager

    // ====================== Estado UI ======================
    protected val currentMediaContent = mutableStateOf<MediaContent?>(null)
    /**
     * True while the player is shown expanded rather than as the miniplayer. It is written by
     * loadContent, maximizePlayer, minimizePlayer, the onMinimize lambda and the PiP helpers, and
     * read by the back handler.
     */
    protected val isExpanded = mutableStateOf(false)
    /**
     * Passed straight to MiniPlayerUI; subclasses override it to pick the overlay mode.
     */
    protected open val useNativeContentOverlay: Boolean = true

    /**
     * Open so subclasses can supply their own flags. Its autoFullscreen,
     * startInVerticalFullscreen, allowMiniplayer, backClosesMini and keepExpanded settings steer
     * rotation, back and pause handling below.
     */
    protected open val playerBehaviorConfig: PlayerBehaviorConfig = PlayerBehaviorConfig()

    var playerType = VideoPlayer.PlayerType.Video
    /**
     * Decides whether the fullscreen button only calls onFullscreenRequested(true), and is passed
     * to onFullscreenRequested on auto rotation.
     */
    override var isLive = false
    override var posterUrl: String = ""

    // ====================== Volume & Speed ======================
    override var volume: Float = 1.0f
        set(value) {
            // Stores the value and forwards it to the view model at once, so it must not be
            // assigned before onCreateView has created playerViewModel.
            field = value
            playerViewModel.handleAction(PlayerAction.SetVolume(value))
        }

    override var playbackSpeed: Float = 1.0f
        set(value) {
            field = value
            // Forwarded at once, like volume, so assigning it before onCreateView fails on the
            // uninitialized view model.
            playerViewModel.handleAction(PlayerAction.SetPlaybackSpeed(value))
        }

    /**
     * Recomputed from playerBehaviorConfig on every read. When true, each path that leaves
     * landscape fullscreen re-enters vertical fullscreen, and back from vertical fullscreen
     * minimizes or closes instead of returning to the miniplayer.
     */
    private val stickyVerticalFullscreen: Boolean
        get() = playerBehaviorConfig.startInVerticalFullscreen

    /**
     * Local copy of the view model's vertical-fullscreen flag, so handlers outside Compose can
     * read it synchronously. It is kept in sync by a LaunchedEffect in the composition and by a
     * STARTED-scoped collector in onViewCreated.
     */
    protected val isVerticalFullscreen: MutableState<Boolean> = mutableStateOf(false)


    // ====================== PiP Flag ======================
    private var isEnteringPip = false


    // ====================== Lifecycle ======================

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoped to this fragment, so the same PlayerViewModel survives view recreation for as
        // long as the fragment lives.
        playerViewModel = ViewModelProvider(
            this,
            PlayerViewModel.Factory()
        )[PlayerViewModel::class.java]

        // onCreateView runs while attached, so the activity is normally present; if it were null,
        // both managers would stay uninitialized.
        activity?.let {
            fullscreenManager = FullscreenManager(it)
            pipManager = PipManager(it)
        }

        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed rather than
            // when the ComposeView detaches, matching the teardown in onDestroyView.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Reading the state inside setContent makes the composition recompose whenever
                // loadContent sets the content or destroy clears it.
                val mediaContent = currentMediaContent.value
                val expanded by isExpanded

                if (mediaContent == null) {
                    // With nothing loaded, the host content is always drawn expanded, whatever
                    // isExpanded holds.
                    BottomContent(expanded = true)
                } else {
                    // fullscreenManager is read only in this branch, after onCreateView has
                    // initialized it.
                    val inFullscreen by fullscreenManager.isInFullscreen.collectAsStateWithLifecycle()
                    val verticalFullscreen by playerViewModel.isVerticalFullscreen.collectAsStateWithLifecycle()

                    // Restarts each time the flow value changes and copies it into
                    // isVerticalFullscreen for the non-Compose handlers.
                    LaunchedEffect(verticalFullscreen) {
                        isVerticalFullscreen.value = verticalFullscreen
                    }

                    // MiniPlayerUI draws the player and reports gestures through the lambdas
                    // below. Each lambda keeps FullscreenManager, the view model and the bridge in
                    // step.
                    MiniPlayerUI(
                        mediaContent = mediaContent,
                        viewModel = playerViewModel,
                        isExpanded = expanded,
                        isInFullscreen = inFullscreen,
                        isVerticalFullscreen = verticalFullscreen,
                        useNativeContentOverlay = useNativeContentOverlay,
                        config = playerBehaviorConfig,
                        onClose = {
                            hidePlayer()
                            destroy()
                        },
                        onMinimize = { newState ->
                            isExpanded.value = newState
                            onVisibilityChanged(!newState)
                        },
                        onFullscreen = {
                            if (isLive) {
                                // Live streams skip the local fullscreen handling entirely and
                                // leave it to the subclass through onFullscreenRequested(true),
                                // returning before any orientation check.
                                onFullscreenRequested(true)
                                return@MiniPlayerUI
                            }

                            val currentOrientation = this@apply.resources.configuration.orientation
                            val isLandscape = currentOrientation == Configuration.ORIENTATION_LANDSCAPE

                            if (fullscreenManager.isFullscreen()) {
                                // Already fullscreen: toggling leaves it. With sticky vertical
                                // fullscreen, the player then drops back into vertical fullscreen
                                // instead of the miniplayer.
                                fullscreenManager.toggleFullscreen()
                                playerViewModel.handleAction(PlayerAction.ToggleFullscreen)
                                if (stickyVerticalFullscreen) {
                                    playerViewModel.handleAction(PlayerAction.EnterVerticalFullscreen)
                                    callbackBridge?.notifyVerticalFullscreen()
                                }
                                onFullscreenRequested(false)
                            } else {
                                // From vertical fullscreen, vertical mode is cleared first so the
                                // two fullscreen states are never set together. Landscape
                                // fullscreen is then entered, passing true as the orientation
                                // lock.
                                if (isVerticalFullscreen.value) {
                                    playerViewModel.handleAction(PlayerAction.ExitVerticalFullscreen)
                                    fullscreenManager.enterFullscreen(true)
                                    playerViewModel.handleAction(PlayerAction.EnterFullscreen)
                                    callbackBridge?.notifyFullscreen()
                                    onFullscreenRequested(false)
                                } else if (isLandscape) {
                                    // Device already in landscape: fullscreen is entered passing
                                    // false for the orientation lock, unlike the vertical branch
                                    // and the SDK button, which pass true.
                                    fullscreenManager.enterFullscreen(false)
                                    playerViewModel.handleAction(PlayerAction.EnterFullscreen)
                                    callbackBridge?.notifyFullscreen()
                                    onFullscreenRequested(false)
                                } else {
                                    // Portrait and not vertical: the toggle enters fullscreen, and
                                    // this branch sends no bridge notification.
                                    fullscreenManager.toggleFullscreen()
                                    playerViewModel.handleAction(PlayerAction.ToggleFullscreen)
                                    onFullscreenRequested(false)
                                }
                            }
                        },
                        onVerticalFullscreenChange = { isVertical ->
                            isVerticalFullscreen.value = isVertical
                        },
                        onFullscreenChange = { fs ->
                            if (fs && !fullscreenManager.isFullscreen()) {
                                // FullscreenManager is moved only when its state differs from the
                                // requested one, so repeated reports of the same state do not
                                // re-enter or re-exit. The bridge is notified on every report.
                                fullscreenManager.enterFullscreen(true)
                            } else if (!fs && fullscreenManager.isFullscreen()) {
                                fullscreenManager.exitFullscreen(true)
                            }
                            if (fs) {
                                callbackBridge?.notifyFullscreen()
                            } else {
                                callbackBridge?.notifyExitFullscreen()
                            }
                        },
                        bottomContent = {
                            BottomContent(expanded = expanded)
                        }
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model's one-time events (errors) are consumed for as long as the view lives.
        viewLifecycleOwner.lifecycleScope.launch { collectPlayerEvents() }

        // repeatOnLifecycle cancels this collection below STARTED and restarts it when the view
        // starts again, so the flag picks up the flow's current value after each restart.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                playerViewModel.isVerticalFullscreen.collect { vertical ->
                    isVerticalFullscreen.value = vertical
                }
            }
        }


        // Lets orientation follow the user's rotation setting, so a landscape rotation can reach
        // onConfigurationChanged and trigger auto fullscreen.
        if (playerBehaviorConfig.autoFullscreen) {
            AzLog.d("PlayerConfig", "Auto-rotation enabled: unlocking sensors on initialization")
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }

        // Connect SDK fullscreen button to manual rotation flow
        playerViewModel.setSdkFullscreenButtonCallback { wantEnter ->
            AzLog.d("FSBtn", "📩 sdkFullscreenButtonCallback received in composable: wantEnter=$wantEnter")
            // Launched on the fragment's lifecycleScope, whose dispatcher is the main thread, so
            // the fullscreen and view model calls run there whatever thread invokes the callback.
            lifecycleScope.launch {
                // Entering follows the same order as the vertical branch of onFullscreen: leave
                // vertical mode, enter locked fullscreen, update the view model, then notify.
                if (wantEnter) {
                    if (isVerticalFullscreen.value) {
                        playerViewModel.handleAction(PlayerAction.ExitVerticalFullscreen)
                    }
                    fullscreenManager.enterFullscreen(true)
                    playerViewModel.handleAction(PlayerAction.EnterFullscreen)
                    callbackBridge?.notifyFullscreen()
                } else {
                    // Exiting mirrors entering. With sticky vertical fullscreen, vertical mode is
                    // re-entered after the exit notification, so the host sees an exit followed by
                    // a vertical event.
                    fullscreenManager.exitFullscreen(true)
                    playerViewModel.handleAction(PlayerAction.ExitFullscreen)
                    callbackBridge?.notifyExitFullscreen()
                    if (stickyVerticalFullscreen) {
                        playerViewModel.handleAction(PlayerAction.EnterVerticalFullscreen)
                        callbackBridge?.notifyVerticalFullscreen()
                    }
                }
            }
        }

        // Everything in this block needs a callback set beforehand through setPlayerCallback.
        // Without one, neither the bridge nor the ExoPlayer event callback is registered, so
        // ExoPlayer fullscreen events are not handled here.
        customPlayerCallback?.let { callback ->
            callbackBridge = AztecaPlayerCallbackBridge(callback)
            // Registered with the view model and kept in callbackBridge, so lifecycle, PiP, back
            // and fullscreen notifications from this class reach the same object.
            playerViewModel.addCallback(callbackBridge!!)

            // Register ExoPlayer event callback for manual fullscreen handling
            playerViewModel.setExoPlayerEventCallback { event ->
                AzLog.d("FSBtn", "📩 exoPlayerEventCallback received in composable: $event")
                // Fullscreen enter and exit events run the same sequences as the SDK button
                // callback; every event, including other types, is then forwarded to the bridge.
                when (event) {
                    is MediastreamRepository.ExoPlayerEvent.FullscreenEnter -> {
                        AzLog.d("FSBtn", "   → posting EnterFullscreen flow")
                        lifecycleScope.launch {
                            if (isVerticalFullscreen.value) {
                                playerViewModel.handleAction(PlayerAction.ExitVerticalFullscreen)
                            }
                            fullscreenManager.enterFullscreen(true)
                            playerViewModel.handleAction(PlayerAction.EnterFullscreen)
                            callbackBridge?.notifyFullscreen()
                        }
                    }
                    is MediastreamRepository.ExoPlayerEvent.FullscreenExit -> {
                        AzLog.d("FSBtn", "   → posting ExitFullscreen flow (stickyVertical=${stickyVerticalFullscreen})")
                        lifecycleScope.launch {
                            fullscreenManager.exitFullscreen(true)
                            playerViewModel.handleAction(PlayerAction.ExitFullscreen)
                            callbackBridge?.notifyExitFullscreen()
                            if (stickyVerticalFullscreen) {
                                playerViewModel.handleAction(PlayerAction.EnterVerticalFullscreen)
                                callbackBridge?.notifyVerticalFullscreen()
                            }
                        }
                    }
                    else -> {}
                }

                // Also notify user callback
                callbackBridge?.onExoPlayerEvent(event)
            }

            AzLog.d("AztecaPlayer", "✅ Custom player callback registered: ${callbackBridge!!::class.java.simpleName}")
            AzLog.d("AztecaPlayer", "✅ ExoPlayer event callback registered")
        } ?: AzLog.d("AztecaPlayer", "ℹ️ No custom player callback set")

        // Installed after the bridge exists so the back handler can consult callbackBridge first.
        setupBackButtonHandling()

        activity?.let { act ->
            pipManager.setActionListener(object : PipActionReceiver.PipActionListener {
                // Decides between pause and resume from several sources, because the ExoPlayer and
                // the view model state can disagree for a moment.
                override fun onPlayPause() {
                    val exoPlayer = playerViewModel.playerView?.player
                    val vmState = playerViewModel.playerState.value
                    // Example: ExoPlayer buffering with playWhenReady true reports isPlaying
                    // false, but the second check still resolves to playing, so the button pauses.
                    val isPlayingResolved: Boolean =
                        when {
                            exoPlayer?.isPlaying == true -> true
                            exoPlayer?.playWhenReady == true -> true
                            vmState is PlayerState.Playing && vmState.isPlaying -> true
                            vmState is PlayerState.Buffering -> true
                            else -> false
                        }
                    AzLog.d(
                        "PipDebug",
                        "onPlayPause invoked. exoPlayer=${exoPlayer != null} isPlaying=${exoPlayer?.isPlaying} " +
                                "playWhenReady=${exoPlayer?.playWhenReady} vmState=$vmState resolved=$isPlayingResolved"
                    )
                    // The PiP action is set at once to the state just requested. The playerState
                    // collector below sets it again when the state actually changes.
                    if (isPlayingResolved) {
                        pause()
                        // Actualizar las acciones en el PiP después de pausar
                        pipManager.updatePipActions(act, false)
                    } else {
                        resume()
                        // Actualizar las acciones en el PiP después de reanudar
                        pipManager.updatePipActions(act, true)
                    }
                }

                // Pauses first, then sends the task to the back if still in PiP so the window
                // disappears, before hiding the player and clearing its content.
                override fun onClose() {
                    pause()
                    if (act.isInPictureInPictureMode) act.moveTaskToBack(false)
                    hidePlayer()
                    destroy()
                }
            })
            // Paired with the unregister call in onDestroyView, once per view.
            pipManager.registerReceiver(act)

            // Configurar estado inicial del PiP basado en el estado del player
            val playerState = playerViewModel.playerState.value
            // Here any Playing state counts, whatever its isPlaying flag; the collector below
            // requires isPlaying to be true.
            val isPlaying = playerState is PlayerState.Playing
            val isBuffering = playerState is PlayerState.Buffering
            // Auto-enter is never enabled here while casting.
            val canEnableAutoEnter = (isPlaying || isBuffering) && !playerViewModel.isCasting.value

            AzLog.d("PipDebug", "AztecaPlayerComposable: Initial state check - State: $playerState, ShouldEnable: $canEnableAutoEnter, IsCasting: ${playerViewModel.isCasting.value}")

            pipManager.setAutoEnterEnabled(act, canEnableAutoEnter, null, canEnableAutoEnter)
            pipManager.updatePipActions(act, canEnableAutoEnter)

            // Observar cambios de play/pause para actualizar el botón en el PiP
            viewLifecycleOwner.lifecycleScope.launch {
                // Runs only while the view is STARTED. collectLatest cancels handling of a state
                // when a newer one arrives, and each emission resets both the PiP play/pause
                // action and the auto-enter flag.
                viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    playerViewModel.playerState.collectLatest { state ->
                        val isPlaying = state is PlayerState.Playing && state.isPlaying
                        val isBuffering = state is PlayerState.Buffering
                        // Buffering counts as playing, so the PiP button keeps showing pause
                        // during rebuffering.
                        val isPlayingOrBuffering = isPlaying || isBuffering

                        // Actualizar el botón en el PiP cuando cambie el estado
                        pipManager.updatePipActions(act, isPlayingOrBuffering)

                        // Controlar auto-enter también cuando cambie el estado
                        val shouldEnableAutoEnter = isPlayingOrBuffering && !playerViewModel.isCasting.value
                        pipManager.setAutoEnterEnabled(act, shouldEnableAutoEnter, null, shouldEnableAutoEnter)

                        AzLog.d("PipDebug", "State changed: $state, Auto-enter: $shouldEnableAutoEnter")
                    }
                }
            }
        }

        // Si había un play() pendiente (llamado antes de que la vista estuviera lista), procesarlo ahora
        pendingPlayUrl?.let {
            // Cleared before replaying; play now sees a non-null view and goes straight to
            // resolveAndPlay.
            pendingPlayUrl = null
            play(it)
        }
    }

    /**
     * Holds only the most recent URL passed to play while view was null; earlier ones are
     * overwritten.
     */
    private var pendingPlayUrl: String? = null

    /**
     * Setup back button handling with OnBackPressedDispatcher.
     */
    private fun setupBackButtonHandling() {
        // Without an activity, no back handling is installed for this view.
        val act = activity ?: return

        // Created enabled; it is switched off only briefly, around forwarding a press.
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Defensive guard: check fragment is still attached
                if (!isAdded) {
                    AzLog.d("PlayerBack", "Fragment not attached, ignoring back press")
                    return
                }

                // CRITICAL: EXTERNAL CALLBACK HAS HIGHEST PRIORITY (even over fullscreen)
                // Permite que la app donde se instancia el player controle el back press
                if (callbackBridge?.notifyBackPressed() == true) {
                    // A true result from the host consumes the press before any fullscreen or
                    // miniplayer logic runs.
                    AzLog.d("PlayerBack", "Back press handled by custom callback")
                    return
                }

                // Priority 1: If in vertical fullscreen mode, handle based on sticky mode.
                // Sticky vertical fullscreen: minimize (if allowed) or close the player entirely.
                // Manual/auto vertical fullscreen: exit to miniplayer (if allowed).
                if (isVerticalFullscreen.value) {
                    // Sticky vertical fullscreen is not exited to the miniplayer: back either
                    // minimizes with vertical mode still set or closes the player.
                    if (stickyVerticalFullscreen) {
                        if (playerBehaviorConfig.allowMiniplayer) {
                            AzLog.d("PlayerBack", "Minimizing from sticky vertical fullscreen")
                            minimizePlayer()
                        } else {
                            AzLog.d("PlayerBack", "Closing player from sticky vertical fullscreen (no miniplayer)")
                            hidePlayer()
                            destroy()
                            // Disabling the callback before re-dispatching makes the dispatcher
                            // skip it and deliver the press to the next enabled callback, or to
                            // the activity's default handling. It is enabled again right after, so
                            // later presses reach the player.
                            isEnabled = false
                            // The player is gone, so the callback is disabled while the same
                            // press is forwarded to let the host handle it too.
                            activity?.onBackPressedDispatcher?.onBackPressed()
                            isEnabled = true
                        }
                    } else {
                        // Non-sticky vertical fullscreen: back only leaves vertical mode and
                        // leaves isExpanded as it is.
                        if (playerBehaviorConfig.allowMiniplayer) {
                            AzLog.d("PlayerBack", "Exiting vertical fullscreen mode (miniplayer allowed)")
                            exitVerticalFullscreen()
                        } else {
                            AzLog.d("PlayerBack", "Closing player from vertical fullscreen (no miniplayer)")
                            hidePlayer()
                            destroy()
                            isEnabled = false
                            activity?.onBackPressedDispatcher?.onBackPressed()
                            isEnabled = true
                        }
                    }
                }
                // Priority 2: If in landscape fullscreen, exit fullscreen first.
                // If miniplayer is disabled, close the player entirely (no miniplayer state).
                else if (fullscreenManager.isFullscreen()) {
                    AzLog.d("PlayerBack", "Exiting fullscreen mode")
                    // Exits passing true, then updates the view model and notifies the host,
                    // before deciding whether to close.
                    fullscreenManager.exitFullscreen(true)
                    playerViewModel.handleAction(PlayerAction.ExitFullscreen)
                    callbackBridge?.notifyExitFullscreen()

                    // Example: with allowMiniplayer false in landscape fullscreen, one back press
                    // exits fullscreen, closes the player and also forwards the press to the host.
                    if (!playerBehaviorConfig.allowMiniplayer) {
                        AzLog.d("PlayerBack", "Closing player entirely from landscape (miniplayer disabled)")
                        hidePlayer()
                        destroy()
                        isEnabled = false
                        activity?.onBackPressedDispatcher?.onBackPressed()
                        isEnabled = true
                    } else if (stickyVerticalFullscreen) {
                        AzLog.d("PlayerBack", "Restoring sticky vertical fullscreen after landscape exit")
                        playerViewModel.handleAction(PlayerAction.EnterVerticalFullscreen)
                        callbackBridge?.notifyVerticalFullscreen()
                    }
                }
                // Priority 3: If miniplayer is expanded
                else if (isExpanded.value) {
                    if (playerBehaviorConfig.allowMiniplayer) {
                        AzLog.d("PlayerBack", "Minimizing player (miniplayer enabled)")
                        minimizePlayer()
                    } else {
                        AzLog.d("PlayerBack", "Closing player (miniplayer disabled)")
                        hidePlayer()
                        destroy()
                        isEnabled = false
                        activity?.onBackPressedDispatcher?.onBackPressed()
                        isEnabled = true
                    }
                }
                // Priority 4: If miniplayer is minimized/closed
                else {
                    // Content loaded but minimized: backClosesMini only decides whether the player
                    // is closed first. In both cases the press is then forwarded to the host.
                    if (currentMediaContent.value != null) {
                        if (!playerBehaviorConfig.backClosesMini) {
                            AzLog.d("PlayerBack", "Passing back to system (closeOnBackWhenMinimized=false)")
                            isEnabled = false
                            activity?.onBackPressedDispatcher?.onBackPressed()
                            isEnabled = true
                        } else {
                            AzLog.d("PlayerBack", "Closing player (closeOnBackWhenMinimized=true)")
                            hidePlayer()
                            destroy()
                            isEnabled = false
                            activity?.onBackPressedDispatcher?.onBackPressed()
                            isEnabled = true
                        }
                    } else {
                        // With no content loaded the callback steps aside while it forwards the
                        // press, and is enabled again for the next content.
                        isEnabled = false
                        activity?.onBackPressedDispatcher?.onBackPressed()
                        isEnabled = true
                    }
                }
            }
        }

        // Add callback tied to the view lifecycle
        act.onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    /**
     * On pause, decides whether to let the player move into Picture-in-Picture or to pause it.
     * Casting skips both, and keepExpanded only pauses.
     */
    override fun onPause() {
        super.onPause()

        // Si está en modo cast, no activar PiP
        if (isCasting()) {
            AzLog.d("PipDebug", "onPause: Modo cast activo, ignorando PiP")
            return
        }

        if (playerBehaviorConfig.keepExpanded) {
            AzLog.d("PipDebug", "onPause: keepExpanded=true, manteniendo player expandido")
            if (isPlaying()) {
                pause()
            }
        } else {
            if (isPlaying()) {

                val act = activity ?: return
                // Skipped when the activity is already in PiP or an entry is under way, so a
                // second entry attempt and a pause during the transition are avoided.
                if (!act.isInPictureInPictureMode && !isEnteringPip) {
                    // En Android < 12, manejar PiP manualmente
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
                        // Below Android 12, entry is attempted here and isEnteringPip is set so
                        // the delayed check does not pause; enterPipMode clears the flag if entry
                        // fails. On Android 12 and later, nothing is entered from here.
                        AzLog.d("PipDebug", "onPause: Android < 12, attempting manual PIP entry")
                        isEnteringPip = true
                        enterPipMode()
                    }
                    // Android 12 and later: the flag stays false, so after 300 ms the player is
                    // paused unless the activity is in PiP by then. Below 12: the flag blocks the
                    // pause unless entry failed. The flag is reset to false either way.
                    lifecycleScope.launch {
                        delay(PIP_PAUSE_DELAY_MS)
                        // Verificar que el fragment sigue cuando se ejecute el callback
                        if (!isAdded) {
                            AzLog.d("PipDebug", "onPause: Fragment no longer attached, skipping pause")
                            return@launch
                        }

                        // Re-read after the delay, since the activity may have been detached or
                        // switched into PiP during the wait.
                        val a = activity
                        if ((a == null || !a.isInPictureInPictureMode) &&
                            isPlaying() &&
                            !isEnteringPip) {
                            pause()
                        }
                        isEnteringPip = false
                    }
                }
            }
        }
    }

    /**
     * notifyDestroy runs on every view teardown, separately from the call made by destroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        callbackBridge?.notifyDestroy()
        activity?.let { pipManager.unregisterReceiver(it) }
        // Guarded because the manager is created only when onCreateView had an activity.
        if (::fullscreenManager.isInitialized) fullscreenManager.release()
    }

    // ====================== Player Controls ======================

    override fun play(url: String) {
        // Calls made before the view exists are held, since the UI and the view model observers
        // are set up in onCreateView and onViewCreated.
        if (view == null) {
            pendingPlayUrl = url
            return
        }
        pendingPlayUrl = null
        resolveAndPlay(url)
    }

    /**
     * Implemented by subclasses; called only from play, and only once the fragment has a view.
     */
    abstract fun resolveAndPlay(url: String)

    override fun play(videoInfo: Lode) {
        // Converts the Lode into VideoInfo and passes only its urlContent on, so it goes through
        // the same resolution as a plain URL.
        val content = VideoInfo.buildFrom(videoInfo)
        play(content.urlContent)
    }

    /**
     * Builds the MediaContent the UI shows, logs which token and DRM settings arrived, expands the
     * player, and prepares the same item for Chromecast. The optional parameters default to empty
     * strings or null, and DRM is on by default.
     */
    protected fun loadContent(
        url: String,
        title: String,
        isLive: Boolean,
        description: String = "",
        thumbnailUrl: String = "",
        adTagUrl: String? = null,
        assetKey: String? = null,
        // 🔐 Token seguro (nuevos campos de VideoInfo)
        safeModeToken: SafeModeToken? = null,
        urlSafeConfig: String? = null,
        token: String? = null,
        // DRM provider tokens
        drmEnabled: Boolean = true,
        drmRawBypass: Boolean? = null,
        drmApiToken: String? = null,
        drmTokenUrl: String? = null,
        drmLicenseUrl: String? = null,
        drmCertificateUrl: String? = null
    ) {
        AzLog.d("VideoToken", "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557")
        AzLog.d("VideoToken", "║              AZTECA PLAYER - LOAD CONTENT                ║")
        AzLog.d("VideoToken", "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d")
        AzLog.d("VideoToken", "📹 Información del video:")
        // Only the first 60 characters of the URL are logged.
        AzLog.d("VideoToken", "   • URL: ${url.take(60)}...")
        AzLog.d("VideoToken", "   • Título: $title")
        AzLog.d("VideoToken", "   • Live: $isLive")
        AzLog.d("VideoToken", "🔐 Configuración de Token Seguro:")
        AzLog.d("VideoToken", "   • assetKey: ${assetKey ?: "NO CONFIGURADO"}")
        AzLog.d("VideoToken", "   • safeModeToken: ${if (safeModeToken != null) "PRESENTE" else "NULL"}")
        AzLog.d("VideoToken", "   • safeModeToken.enabled: ${safeModeToken?.enabled ?: "N/A"}")
        // For token values, only whether they are present is logged.
        AzLog.d("VideoToken", "   • safeModeToken.token: ${if (safeModeToken?.token?.isNotEmpty() == true) "✅ CONFIGURADO" else "❌ VACÍO"}")
        AzLog.d("VideoToken", "   • urlSafeConfig: ${urlSafeConfig ?: "NO CONFIGURADO"}")
        AzLog.d("VideoToken", "   • token (legacy): ${if (!token.isNullOrEmpty()) "CONFIGURADO" else "NO CONFIGURADO"}")

        // isPreview is always false for content loaded here; startPosition keeps MediaContent's
        // default.
        val content = MediaContent(
            url = url,
            title = title,
            isLive = isLive,
            isPreview = false,
            description = description,
            thumbnailUrl = thumbnailUrl,
            adTagUrl = adTagUrl,
            assetKey = assetKey,
            // 🔐 Pasar token seguro
            safeModeToken = safeModeToken,
            urlSafeConfig = urlSafeConfig,
            token = token,
            drmEnabled = drmEnabled,
            drmRawBypass = drmRawBypass,
            drmApiToken = drmApiToken,
            drmTokenUrl = drmTokenUrl,
            drmLicenseUrl = drmLicenseUrl,
            drmCertificateUrl = drmCertificateUrl
        )

        AzLog.d("videoinfo", "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 VIDEOINFO (open) \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        AzLog.d("videoinfo", "url            = ${content.url}")
        AzLog.d("videoinfo", "title          = ${content.title}")
        AzLog.d("videoinfo", "description    = ${content.description}")
        AzLog.d("videoinfo", "thumbnailUrl   = ${content.thumbnailUrl}")
        AzLog.d("videoinfo", "isLive         = ${content.isLive}")
        AzLog.d("videoinfo", "isPreview      = ${content.isPreview}")
        AzLog.d("videoinfo", "startPosition  = ${content.startPosition}")
        AzLog.d("videoinfo", "adTagUrl       = ${content.adTagUrl ?: "null"}")
        AzLog.d("videoinfo", "assetKey       = ${content.assetKey ?: "null"}")
        AzLog.d("videoinfo", "drmEnabled     = ${content.drmEnabled}")
        AzLog.d("videoinfo", "drmTokenUrl    = ${content.drmTokenUrl ?: "null (fallback)"}")
        AzLog.d("videoinfo", "drmLicenseUrl  = ${content.drmLicenseUrl ?: "null (fallback)"}")
        AzLog.d("videoinfo", "drmCertUrl     = ${content.drmCertificateUrl ?: "null"}")
        AzLog.d("videoinfo", "urlSafeConfig  = ${content.urlSafeConfig ?: "null"}")
        // Token strings are masked as *** in this log.
        AzLog.d("videoinfo", "token          = ${if (content.token != null) "***" else "null"}")
        content.safeModeToken?.let { token ->
            AzLog.d("videoinfo", "safeModeToken.enabled = ${token.enabled}")
            AzLog.d("videoinfo", "safeModeToken.token   = ${if (token.token != null) "***" else "null"}")
            AzLog.d("videoinfo", "safeModeToken.message = ${token.message}")
        } ?: AzLog.d("videoinfo", "safeModeToken  = null")
        AzLog.d("videoinfo", "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")

        AzLog.d("VideoToken", "📦 MediaContent creado:")
        AzLog.d("VideoToken", "   • safeModeToken presente: ${if (content.safeModeToken != null) "✅ SÍ" else "❌ NO"}")
        AzLog.d("VideoToken", "   • safeModeToken.enabled: ${content.safeModeToken?.enabled ?: "N/A"}")
        AzLog.d("VideoToken", "   • urlSafeConfig presente: ${if (!content.urlSafeConfig.isNullOrBlank()) "✅ SÍ" else "❌ NO"}")
        AzLog.d("VideoToken", "   • assetKey presente: ${if (content.assetKey.isNullOrBlank()) "❌ NO" else "✅ SÍ"}")
        AzLog.d("VideoToken", "✅ Contenido listo para reproducir")

        // Setting this state switches the composition from BottomContent alone to MiniPlayerUI.
        // The player opens expanded, and the subclass is told it is not minimized.
        currentMediaContent.value = content
        isExpanded.value = true
        onVisibilityChanged(false)

        // Si playerBehaviorConfig.startInVerticalFullscreen está habilitado, entrar automáticamente a vertical full screen
        if (playerBehaviorConfig.startInVerticalFullscreen) {
            AzLog.d("PlayerConfig", "Auto-entering vertical fullscreen on content load")
            // Runs after the content is published, so vertical fullscreen applies to the newly
            // loaded item.
            enterVerticalFullscreen()
        }

        // Preparar el contenido para Chromecast
        context?.let { ctx ->
            AzLog.d("AztecaPlayer", "=== Preparando contenido para casting ===")
            AzLog.d("AztecaPlayer", "  Title: $title")
            AzLog.d("AztecaPlayer", "  URL: $url")

            // Inicializar ChromecastManager si es necesario
            val chromecastManager = ChromecastManager.getInstance()
            // initialize, prepareContent and setCallbacks run again on every load. On cast connect
            // the local player pauses; on cast end it seeks to the reported position and resumes,
            // so local playback continues where casting stopped.
            chromecastManager.initialize(ctx)

            // Crear VideoInfo para casting
            val videoInfo = VideoInfo().apply {
                // Carries the title, URL, live flag, description, image, asset key and
                // secure-token fields for casting; the DRM settings are not copied.
                this.title = title
                urlContent = url
                this.isLive = isLive
                descripcion = description
                image = thumbnailUrl
                assetkey = assetKey
                // 🔐 Token seguro
                this.safeModeToken = safeModeToken
                this.urlSafeConfig = urlSafeConfig
                this.token = token
            }

            // Preparar el contenido para casting (sin media sessions)
            chromecastManager.prepareContent(videoInfo, null)

            // Configurar callbacks de Chromecast para pausar/reanudar el player local
            chromecastManager.setCallbacks(
                onCastConnecting = {
                    AzLog.d("AztecaPlayer", "Iniciando conexión a cast, pausando player local")
                    this.pause() // Pausar directamente para mantener sincronización
                },
                onCastStarted = { position ->
                    AzLog.d("AztecaPlayer", "Casting iniciado en posición: $position")
                    // No pausamos inmediatamente, el callback onConnecting ya lo hizo
                },
                onCastEnded = { position ->
                    AzLog.d("AztecaPlayer", "Casting terminado, resumiendo player local en posición: $position")
                    this.seekTo(position) // Seek a la posición actual
                    this.resume() // Resumir directamente
                },
                onCastPaused = { position ->
                    AzLog.d("AztecaPlayer", "Cast remoto pausado en: $position")
                },
                onCastResumed = { position ->
                    AzLog.d("AztecaPlayer", "Cast remoto resumido en: $position")
                },
                onCastError = { error ->
                    Log.e("AztecaPlayer", "Error en casting: $error")
                }
            )

            AzLog.d("AztecaPlayer", "✓ Contenido preparado para casting con callbacks")
        }
    }

    /**
     * Pause, stop, resume and seek only post actions to the view model; none of them checks
     * whether content is loaded.
     */
    override fun pause() {
        playerViewModel.handleAction( PlayerAction.Pause )
    }

    override fun stop() {
        playerViewModel.handleAction(PlayerAction.Stop)
    }

    override fun resume() {
        playerViewModel.handleAction(PlayerAction.Play)
    }

    override fun mute(silencio: Boolean) {
        // Sets the view model volume straight to 0 or 1 without the volume property, so volume
        // keeps reporting its last assigned value.
        playerViewModel.handleAction(PlayerAction.SetVolume(if (silencio) 0f else 1f))
    }

    override fun seekTo(positionMs: Long) {
        playerViewModel.handleAction(PlayerAction.SeekTo(positionMs))
    }

    override fun getPosition(): Long {
        return 0L
    }

    /**
     * Notifies the bridge, stops playback and clears the content, which returns the composition to
     * BottomContent alone. The fragment and its view stay alive.
     */
    override fun destroy() {
        callbackBridge?.notifyDestroy()
        playerViewModel.handleAction(PlayerAction.Stop)
        currentMediaContent.value = null
    }

    fun maximizePlayer() {
        // Only isExpanded and the subclass hook change; the fullscreen and vertical fullscreen
        // states are untouched.
        isExpanded.value = true
        onVisibilityChanged(false)
    }

    fun minimizePlayer() {
        // Also used by the back handler when allowMiniplayer is true.
        isExpanded.value = false
        onVisibilityChanged(true)
    }

    // ====================== Vertical Fullscreen (Manual Rotation) ======================

    /**
     * Entra a vertical fullscreen y notifica al callback.
     */
    fun enterVerticalFullscreen() {
        // Posts the action first, then notifies the bridge.
        playerViewModel.handleAction(PlayerAction.EnterVerticalFullscreen)
        callbackBridge?.notifyVerticalFullscreen()
    }

    /**
     * Sale de vertical fullscreen y notifica al callback.
     * No toca el estado de expanded.
     */
    fun exitVerticalFullscreen() {
        playerViewModel.handleAction(PlayerAction.ExitVerticalFullscreen)
        callbackBridge?.notifyExitVerticalFullscreen()
    }

    /**
     * Alterna el estado de vertical fullscreen.
     */
    fun toggleVerticalFullscreen() {
        // Unlike enter and exit, the toggle notifies no bridge callback.
        playerViewModel.handleAction(PlayerAction.ToggleVerticalFullscreen)
    }

    // ====================== PiP API ======================

    /**
     * Entra al modo Picture-in-Picture si es posible
     */
    fun enterPipMode() {
        // No permitir PiP si está en modo cast
        if (isCasting()) {
            AzLog.d("PipDebug", "enterPipMode: Ignorando - está en modo cast")
            return
        }

        activity?.let { act ->
            AzLog.d("PipDebug", "enterPipMode called from Activity")

            // Hands the current player view to PipManager before entry, when one exists.
            val playerView = playerViewModel.playerView
            if (playerView != null) {
                pipManager.setPlayerView(playerView)
            }

            // isExpanded is passed in, and PipHelper can change it through setExpanded.
            val success = PipHelper.enterPipIfPossible(
                activity = act,
                playerViewModel = playerViewModel,
                pipManager = pipManager,
                isExpanded = isExpanded.value,
                setExpanded = { isExpanded.value = it },
                onPrepareUi = {
                    // PiP started successfully
                }
            )

            AzLog.d("PipDebug", "enterPipMode result: $success")
            // A failed entry clears the flag set by onPause, so the delayed check there can pause
            // the player.
            if (!success) isEnteringPip = false
        }
    }

    // ====================== PiP Callbacks ======================

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)

        if (isInPictureInPictureMode) {
            // Entering PiP ends the pending-entry window that onPause opened.
            isEnteringPip = false
            onEnterPipMode()
            callbackBridge?.notifyEnterPipMode()
        } else {
            onExitPipMode()
            callbackBridge?.notifyExitPipMode()

            // Half a second after leaving PiP, playback is paused if the activity is below
            // STARTED, as after the PiP window is dismissed instead of expanded back into the app.
            viewLifecycleOwner.lifecycleScope.launch {
                delay(500)
                val act = activity ?: return@launch
                val isActivityResumed = act.lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)
                if (isAdded && !isActivityResumed && isPlaying()) {
                    pause()
                }
            }
        }

        // Runs for both directions, after the local hooks and bridge notifications.
        PipHelper.onPipModeChanged(
            isInPictureInPictureMode = isInPictureInPictureMode,
            playerViewModel = playerViewModel,
            pipManager = pipManager,
            setExpanded = { isExpanded.value = it }
        )
    }

    /**
     * Handle configuration changes (rotation).
     *
     * Implements automatic fullscreen based on playerBehaviorConfig:
     * - If autoFullscreen is enabled, automatically enter/exit fullscreen on rotation
     * - If autoFullscreen is disabled, maintain manual control behavior
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Skip all rotation reactions while a manual orientation lock is active
        if (fullscreenManager.isManualLockActive()) {
            // While FullscreenManager reports a manual lock, rotations are ignored entirely,
            // including auto fullscreen and the sticky vertical restore.
            AzLog.d("PlayerConfig", "Manual lock active — skipping onConfigurationChanged")
            return
        }

        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                // Auto fullscreen happens only when enabled, not already fullscreen and content is
                // loaded; otherwise landscape keeps the current state.
                if (playerBehaviorConfig.autoFullscreen && !fullscreenManager.isFullscreen() && isOpen()) {
                    AzLog.d("PlayerConfig", "Auto-entering fullscreen on landscape rotation")
                    // Exit vertical first if active, then enter landscape fullscreen
                    if (isVerticalFullscreen.value) {
                        AzLog.d("PlayerConfig", "Exiting vertical fullscreen to enter landscape fullscreen")
                        playerViewModel.handleAction(PlayerAction.ExitVerticalFullscreen)
                    }
                    fullscreenManager.enterFullscreen(lockOrientation = true)
                    playerViewModel.handleAction(PlayerAction.EnterFullscreen)
                    callbackBridge?.notifyFullscreen()
                    // Passes isLive to the hook here, whereas the non-live button paths always
                    // pass false.
                    onFullscreenRequested(isLive)
                } else if (fullscreenManager.isFullscreen()) {
                    AzLog.d("PlayerConfig", "In landscape orientation - keeping fullscreen")
                }
            }

            Configuration.ORIENTATION_PORTRAIT -> {
                if (fullscreenManager.isFullscreen()) {
                    // Example: with autoFullscreen false and no sticky mode, rotating to portrait
                    // keeps fullscreen. With either flag on, fullscreen is left, and sticky mode
                    // then restores vertical fullscreen.
                    if (playerBehaviorConfig.autoFullscreen || stickyVerticalFullscreen) {
                        AzLog.d("PlayerConfig", "Auto-exiting fullscreen on portrait rotation")
                        // Called without the argument that the other exit paths pass as true.
                        fullscreenManager.exitFullscreen()
                        playerViewModel.handleAction(PlayerAction.ExitFullscreen)
                        callbackBridge?.notifyExitFullscreen()
                        if (stickyVerticalFullscreen) {
                            playerViewModel.handleAction(PlayerAction.EnterVerticalFullscreen)
                            callbackBridge?.notifyVerticalFullscreen()
                        }
                    } else {
                        AzLog.d("PlayerConfig", "Keeping fullscreen in portrait (manual mode)")
                    }
                } else if (stickyVerticalFullscreen && !isVerticalFullscreen.value && isOpen()) {
                    AzLog.d("PlayerConfig", "Restoring sticky vertical fullscreen on portrait")
                    playerViewModel.handleAction(PlayerAction.EnterVerticalFullscreen)
                }
            }

            else -> {
                AzLog.d("PlayerConfig", "Orientation changed to square or undefined - no action")
            }
        }
    }

    // ====================== UI hooks ======================

    abstract fun onHidePlayer()
    /**
     * Receives false when the player becomes expanded and true when it is minimized, so isVisible
     * is always the opposite of isExpanded.
     */
    abstract fun onVisibilityChanged(isVisible: Boolean)
    /**
     * Receives true from the button for live content, false from the non-live button paths, and
     * isLive on auto rotation.
     */
    abstract fun onFullscreenRequested(isLive: Boolean)
    /**
     * Drawn alone while no content is loaded, and below the player otherwise.
     */
    @Composable
    abstract fun BottomContent(expanded: Boolean)
    /**
     * Called before the bridge is notified of PiP entry or exit; both do nothing by default.
     */
    protected open fun onEnterPipMode() {}
    protected open fun onExitPipMode() {}

    // ====================== Helpers ======================

    /**
     * Oculta el player completamente
     */
    protected fun hidePlayer() {
        // Delegates to the subclass and leaves content and playback as they are, so closing paths
        // follow it with destroy.
        onHidePlayer()
    }



    /**
     * Obtiene el StateFlow del estado del player
     */
    val playerState: StateFlow<PlayerState>
        get() = playerViewModel.playerState

    /**
     * Obtiene el estado actual del player de forma sincrónica
     */
    val currentPlayerState: PlayerState
        get() = playerViewModel.playerState.value

    /**
     * Verifica si el player está reproduciendo
     */
    override fun isPlaying(): Boolean {
        return playerViewModel.playerState.value.let {
            // Only a Playing state with isPlaying true counts; Buffering does not, unlike the PiP
            // checks.
            it is PlayerState.Playing && it.isPlaying
        }
    }

    /**
     * Reads as an empty string when no content is loaded. Assigning an empty string is ignored,
     * and any other value goes through play, including the hold when no view exists.
     */
    override var url: String
        get() = currentMediaContent.value?.url ?: ""
        set(value) {
            if (value.isNotEmpty()) {
                play(value)
            }
        }

    override fun isFullScreen(): Boolean {
        // Reports false instead of throwing when the manager was never created.
        return  ::fullscreenManager.isInitialized && fullscreenManager.isFullscreen()
    }

    override fun isPrepared(): Boolean {
        // True from loadContent until destroy clears the content, the same test as isOpen.
        return currentMediaContent.value != null
    }

    override fun isCasting(): Boolean {
        // Reads the view model's current value synchronously.
        return playerViewModel.isCasting.value
    }

    /**
     * Verifica si hay contenido cargado en el reproductor
     */
    fun isOpen(): Boolean {
        return currentMediaContent.value != null
    }

    private suspend fun enterFullscreenFlow() {
        // Returns without doing anything once the fragment is detached. Otherwise it enters locked
        // fullscreen and updates the view model, without notifying the bridge.
        if (!isAdded) return
        AzLog.d("FSBtn", "   ▶️ running EnterFullscreen flow on main")
        fullscreenManager.enterFullscreen(true)
        playerViewModel.handleAction(PlayerAction.EnterFullscreen)
    }

    /**
     * Runs the same enter or exit sequence as the SDK button callback, behind an isAdded check.
     */
    private suspend fun enterOrExitFullscreen(wantEnter: Boolean) {
        if (!isAdded) return
        if (wantEnter) {
            AzLog.d("FSBtn", "   ▶️ running EnterFullscreen flow on main")
            fullscreenManager.enterFullscreen(true)
            playerViewModel.handleAction(PlayerAction.EnterFullscreen)
            callbackBridge?.notifyFullscreen()
        } else {
            AzLog.d("FSBtn", "   ▶️ running ExitFullscreen flow on main (stickyVertical=$stickyVerticalFullscreen)")
            fullscreenManager.exitFullscreen(true)
            playerViewModel.handleAction(PlayerAction.ExitFullscreen)
            callbackBridge?.notifyExitFullscreen()
            // If vertical was active, re-enter it immediately after exiting normal fs.
            if (stickyVerticalFullscreen) {
                playerViewModel.handleAction(PlayerAction.EnterVerticalFullscreen)
                callbackBridge?.notifyVerticalFullscreen()
            }
        }
    }

    private suspend fun exitFullscreenFlow() {
        // Like the exit half of enterOrExitFullscreen, but it sends no exit notification; only the
        // sticky vertical re-entry is reported.
        if (!isAdded) return
        AzLog.d("FSBtn", "   ▶️ running ExitFullscreen flow on main")
        fullscreenManager.exitFullscreen(true)
        playerViewModel.handleAction(PlayerAction.ExitFullscreen)
        // If vertical was active, re-enter it immediately after exiting normal fs.
        if (stickyVerticalFullscreen) {
            playerViewModel.handleAction(PlayerAction.EnterVerticalFullscreen)
            callbackBridge?.notifyVerticalFullscreen()
        }
    }

    /**
     * Re-applies the auto Picture-in-Picture configuration every 500 ms while [scope] is active;
     * auto-PiP is turned off while casting.
     */
    private suspend fun monitorPip(scope: CoroutineScope, activity: FragmentActivity) {
        // Loops until the scope is cancelled, sampling the state once every 500 ms.
        while (scope.isActive) {
            val playerView = playerViewModel.playerView
            val playerState = playerViewModel.playerState.value
            val isCasting = playerViewModel.isCasting.value

            if (playerView != null && !isCasting) {
                val playing = playerState as? PlayerState.Playing
                val isPlaying = playing?.isPlaying == true
                val isPlayerActive = playing != null
                val isBuffering = playerState is PlayerState.Buffering
                val isReady = playerState is PlayerState.Ready
                // Ready also enables auto-PiP, while isReallyPlaying, which drives the action
                // button, needs actual playback or buffering.
                val shouldEnableAutoPip = (isPlayerActive || isBuffering || isReady) && !isCasting
                val isReallyPlaying = isPlaying || isBuffering

                pipManager.setPlayerView(playerView)
                pipManager.setAutoEnterEnabled(activity, shouldEnableAutoPip, playerView, isReallyPlaying)
                pipManager.updatePipActions(activity, isReallyPlaying)

                if (shouldEnableAutoPip) {
                    AzLog.d("PipDebug", "Auto-PiP configured - State: $playerState, Enabled: $shouldEnableAutoPip, IsCasting: $isCasting")
                }
            } else if (isCasting == true) {
                pipManager.setAutoEnterEnabled(activity, false, isPlaying = false)
                AzLog.d("PipDebug", "PiP deshabilitado porque está en modo cast")
            }

            delay(500)
        }
    }

    private suspend fun collectPlayerEvents() {
        // Hands every one-time event to PlayerEventCollector and suspends until the view lifecycle
        // scope is cancelled.
        playerViewModel.events.collect(PlayerEventCollector)
    }

    private suspend fun syncVerticalFullscreen(isVerticalFullscreenState: State<Boolean>) {
        // Copies one snapshot of the given state and does not keep observing it.
        isVerticalFullscreen.value = isVerticalFullscreenState.value
    }
}
