/*
 * Hosts a media3 PlayerView inside Compose and layers casting and error UI over it, all driven by
 * the view model's flows. An AndroidView factory inflates the player layout from XML and writes
 * the PlayerView and ad container into Compose state. Effects keyed on that state then run on the
 * next recomposition to initialize the player, wire the cast route button and set up
 * picture-in-picture auto-entry, so none of them can act before the factory has run. The uiState,
 * isFullscreen, castUiState and isPipMode flows decide the controller flags, which overlay shows
 * and how it animates, and user input goes back to the view model as PlayerAction values through
 * handleAction. A device tier, computed once from memory and SDK level, picks the error overlay's
 * animation.
 */
package com.lannolor.aztecavideo.mediastream.presentation

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CastConnected
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerView
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory
import com.lannolor.aztecavideo.R
import com.lannolor.aztecavideo.mediastream.domain.CastUiState
import com.lannolor.aztecavideo.mediastream.domain.MediaContent
import com.lannolor.aztecavideo.mediastream.domain.PlayerAction
import com.lannolor.aztecavideo.mediastream.domain.PlayerUiState
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Sorts the device into one of three tiers, computed once per composition because remember has no
 * keys. The first matching branch wins: a low-RAM device, one under 3 GB or one below SDK 29 is
 * LOW; otherwise one under 5 GB or below SDK 31 is MEDIUM; otherwise it is HIGH. For example, 4 GB
 * on SDK 30 gives MEDIUM, and 6 GB on SDK 33 gives HIGH.
 */
@Composable
private fun rememberPerformanceLevel(): PerformanceLevel {
    val context = LocalContext.current
    return remember {
        // The safe cast leaves mgr null if the service is missing. getMemoryInfo is then skipped,
        // totalMem keeps its default of 0, ramGB is 0 and the tier resolves to LOW.
        val mgr = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        mgr?.getMemoryInfo(memInfo)
        // Converts bytes to GiB: 1024*1024*1024 is 1,073,741,824, which still fits in Int, and
        // 4,294,967,296 bytes gives 4.0.
        val ramGB = memInfo.totalMem.toDouble() / (1024 * 1024 * 1024)
        val isLowRam = mgr?.isLowRamDevice ?: false
        val sdk = Build.VERSION.SDK_INT

        when {
            isLowRam || ramGB < 3.0 || sdk < 29 -> PerformanceLevel.LOW
            ramGB < 5.0 || sdk < 31 -> PerformanceLevel.MEDIUM
            else -> PerformanceLevel.HIGH
        }
    }
}

/**
 * Shows the player for one MediaContent. It collects the view model's flows, inflates the player
 * layout, starts the player once the views and an Activity exist, and emits the cast and error
 * overlays after the player. isMiniMode and isPipMode turn the built-in controller off.
 * onFullscreenToggle is called from the player's fullscreen button, and onFullscreenChanged
 * receives fullscreen values from both that button and the flow.
 */
@OptIn(UnstableApi::class)
@Composable
fun PlayerUI(
    mediaContent: MediaContent,
    viewModel: PlayerViewModel = viewModel(factory = PlayerViewModel.Factory()),
    onFullscreenToggle: () -> Unit = {},
    isMiniMode: Boolean = false,
    onFullscreenChanged: (Boolean) -> Unit = {}
) {
    val context = LocalContext.current
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so these
    // values stop updating while the screen is stopped.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val isFullscreen by viewModel.isFullscreen.collectAsStateWithLifecycle()
    val castState by viewModel.castUiState.collectAsStateWithLifecycle()
    // Null when the context is not an Activity itself, for example a wrapping context; every
    // effect below that needs the Activity then does nothing.
    val activity = context as? Activity

    val perfLevel = rememberPerformanceLevel()
    // Connecting counts as casting, so the local player is disabled and the PiP effect stops
    // acting as soon as a session starts connecting, not only once it is active.
    val isCasting = castState is CastUiState.Active || castState is CastUiState.Connecting
    val isConnecting = castState is CastUiState.Connecting
    // Non-null only in the Active state; every cast value read from it below falls back to a
    // default while connecting.
    val activeCastState = castState as? CastUiState.Active
    val isPipMode by viewModel.isPipMode.collectAsStateWithLifecycle()

    // Reports the current value to the caller on first composition and again each time the flow
    // emits a different value.
    LaunchedEffect(isFullscreen) {
        onFullscreenChanged(isFullscreen)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {

        // Both are set by the AndroidView factory below. Because they are Compose state, writing
        // them from the factory triggers a recomposition, and the effects keyed on them run again
        // with the views present.
        var playerViews by remember { mutableStateOf<Pair<PlayerView, FrameLayout>?>(null) }
        var baseView by remember { mutableStateOf<View?>(null) }

        // Keyed on Unit, so it logs once when PlayerUI enters composition and once when it leaves;
        // the identity hash tells view model instances apart across these logs.
        DisposableEffect(Unit) {
            val hash = System.identityHashCode(viewModel)
            Log.w("VideoToken", "✨ PlayerUI composed for ViewModel($hash)")
            onDispose {
                Log.w("VideoToken", "═══ PlayerUI DISPOSED for ViewModel($hash) ═══")
            }
        }

        // Restarts whenever the URL, ad tag, views or Activity change. On the first pass
        // playerViews is still null because the factory has not run, so initialization is skipped
        // and happens on the recomposition after the factory sets it. A new URL or ad tag later
        // calls initializePlayer again with the same views.
        LaunchedEffect(mediaContent.url, mediaContent.adTagUrl, playerViews, activity) {
            val hashCode = System.identityHashCode(viewModel)
            val urlPreview = mediaContent.url.take(50)
            val tagPreview = mediaContent.adTagUrl?.take(40) ?: "NULL"
            Log.w("VideoToken", "⚡ PlayerUI LaunchedEffect fired | ViewModel($hashCode) | url=$urlPreview | adTag=$tagPreview | playerViews=${if (playerViews != null) "non-null" else "NULL"} | activity=${if (activity != null) "non-null" else "NULL"}")
            if (activity != null && playerViews != null) {
                Log.w("VideoToken", "⚡ PlayerUI → calling initializePlayer on ViewModel($hashCode)")
                // The !! relies on the null check just above; playerViews is a delegated property,
                // so Kotlin cannot smart-cast it and it is read again here.
                val (pv, adContainer) = playerViews!!
                viewModel.initializePlayer(context, activity, adContainer, pv, mediaContent)
            } else {
                Log.w("VideoToken", "⚡ PlayerUI → SKIPPED initialize (activity=${activity != null}, views=${playerViews != null})")
            }
        }

        // Wire the Cast button of the inflated layout
        LaunchedEffect(baseView, activity) {
            // Runs once the factory has set baseView; a layout without the route button id is
            // skipped without error.
            if (activity != null && baseView != null) {
                val button = baseView?.findViewById<MediaRouteButton>(R.id.media_route_button)
                if (button != null) {
                    // CastButtonFactory connects the button to the Cast framework's route
                    // selection for this context.
                    CastButtonFactory.setUpMediaRouteButton(context, button)
                }
            }
        }

        // Auto-enter PiP when playing
        LaunchedEffect(playerViews, activity, uiState, isCasting) {
            if (activity != null && playerViews != null && !isCasting) {
                val (pv, _) = playerViews!!
                // Buffering counts as playing, so a stall does not turn auto-entry off; Ready with
                // isPlaying false, an error or any other state counts as not playing.
                val isPlaying = (uiState as? PlayerUiState.Ready)?.isPlaying == true ||
                               (uiState is PlayerUiState.Buffering)
                
                // Only enable auto-PiP/PiP if we are actually playing
                val shouldEnable = isPlaying
                
                // A new PipManager is built on each run, and the effect reruns on every uiState
                // emission, so the auto-enter setting is reapplied each time; while casting this
                // effect makes no call at all.
                PipManager(activity).apply {
                    setPlayerView(pv)
                    setAutoEnterEnabled(
                        activity = activity,
                        enabled = shouldEnable,
                        playerView = pv,
                        isPlaying = isPlaying
                    )
                }
            }
        }

        // AdUiContainer provided by the XML layout

        // PlayerView — AndroidView para el player
        AndroidView(
            factory = { ctx ->
                val inflater = LayoutInflater.from(ctx)
                val root = inflater.inflate(R.layout.fragment_mediastream, FrameLayout(ctx), false)

                val pv = root.findViewById<PlayerView>(R.id.playerView)!!
                val adContainerView = root.findViewById<View>(R.id.adUiContainer)
                val adContainer = adContainerView as? FrameLayout ?: root as? FrameLayout
                    ?: FrameLayout(ctx)

                baseView = root
                playerViews = Pair(pv, adContainer)

                pv.setFullscreenButtonClickListener {
                    // Reads the flow's value at click time, because this listener is set once in
                    // the factory and would otherwise keep the value from creation. The caller
                    // gets the toggled value here, and may get it again from the effect keyed on
                    // isFullscreen once the view model updates the flow.
                    val newIsFullscreen = !viewModel.isFullscreen.value
                    onFullscreenToggle()
                    onFullscreenChanged(newIsFullscreen)
                }

                val shouldShowControllers = !isMiniMode && !isPipMode
                pv.controllerShowTimeoutMs = 3000
                pv.controllerHideOnTouch = shouldShowControllers
                pv.controllerAutoShow = shouldShowControllers
                pv.useController = shouldShowControllers

                root
            },
            update = { view ->
                val pv = view.findViewById<PlayerView>(R.id.playerView)
                pv?.let {
                    // Update runs after the factory and again when the state it reads changes. It
                    // reapplies the controller flags from the current isMiniMode and isPipMode,
                    // which the factory read only once.
                    val shouldShowControllers = !isMiniMode && !isPipMode
                    // Read before useController is overwritten below, so it records whether the
                    // controller was off before this update; the end of the block uses it to show
                    // the controller when leaving mini or PiP mode.
                    val wasHidden = !it.useController
                    
                    it.useController = shouldShowControllers
                    it.controllerAutoShow = shouldShowControllers
                    it.controllerHideOnTouch = shouldShowControllers
                    
                    if (isPipMode) {
                        it.hideController()
                    }
                    
                    // In mini mode a tap is only forwarded as a click. Returning false leaves the
                    // event to the PlayerView's own touch handling.
                    if (isMiniMode) {
                        it.setOnTouchListener { v, event ->
                            if (event.action == android.view.MotionEvent.ACTION_UP) {
                                v.performClick()
                            }
                            false
                        }
                    } else {
                        // Toggle controller visibility on tap
                        it.setOnTouchListener { v, event ->
                            if (event.action == android.view.MotionEvent.ACTION_UP) {
                                // Toggles the controller on ACTION_UP and still returns false, so
                                // the PlayerView also sees the touch. The listener is replaced on
                                // every update, so it always matches the current mode.
                                if (it.isControllerFullyVisible) {
                                    it.hideController()
                                } else {
                                    it.showController()
                                }
                                v.performClick()
                            }
                            false
                        }
                        // Leaving mini mode gives wasHidden true and shouldShowControllers true,
                        // so the controller appears at once instead of waiting for a tap.
                        if (wasHidden && shouldShowControllers) {
                            it.showController()
                        }
                    }
                    // A disabled View does not pass touches to its OnTouchListener, so tap
                    // toggling stops while casting, and the controller is hidden because playback
                    // is remote.
                    it.isEnabled = !isCasting
                    if (isCasting) {
                        it.hideController()
                    }
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }

    // Casting overlay: progress + debug info
    if (isCasting || isConnecting) {
        // Emitted after the player Box, so the caller's layout places it as a later sibling. While
        // connecting, activeCastState is null, so isBuffering falls back to true, position and
        // duration to 0 and isPlaying to false. Rewind subtracts 10,000 ms from the last reported
        // position and clamps at 0, so 4,000 becomes 0; forward adds 10,000 ms.
        CastingFloatingOverlay(
            mediaContent = mediaContent,
            deviceName = activeCastState?.deviceName,
            isPlaying = activeCastState?.isPlaying ?: false,
            isBuffering = activeCastState?.isBuffering ?: isConnecting,
            isConnecting = isConnecting,
            position = activeCastState?.position ?: 0L,
            duration = activeCastState?.duration ?: 0L,
            error = activeCastState?.error,
            onPlayPause = {
                viewModel.handleAction(
                    if (activeCastState?.isPlaying == true) PlayerAction.PauseRemoteCast
                    else PlayerAction.ResumeRemoteCast
                )
            },
            onStopCast = { viewModel.handleAction(PlayerAction.StopCasting) },
            onReload = { viewModel.handleAction(PlayerAction.ReloadCast) },
            onShowDebugInfo = { viewModel.getCastDebugInfo() },
            onSeek = { pos -> viewModel.handleAction(PlayerAction.SeekRemoteCast(pos)) },
            onRewind = {
                val pos = (activeCastState?.position ?: 0L) - 10_000L
                viewModel.handleAction(PlayerAction.SeekRemoteCast(pos.coerceAtLeast(0L)))
            },
            onForward = {
                val pos = (activeCastState?.position ?: 0L) + 10_000L
                viewModel.handleAction(PlayerAction.SeekRemoteCast(pos))
            }
        )
    }

    // Error overlay — performance adapted via PerformanceLevel
    val currentError = uiState as? PlayerUiState.Error
    // A non-error state gives showError false and errorValue null, so in the animated branches the
    // overlay receives a null error while its exit animation runs.
    val showError = currentError != null
    val errorValue = currentError?.error

    // The tier picks how the error overlay appears. LOW adds or removes it with no animation,
    // MEDIUM fades it in over 200 ms and out over 150 ms, and HIGH also slides it.
    when (perfLevel) {
        PerformanceLevel.LOW -> {
            if (showError) {
                // Every tier sends the same Retry action through handleAction.
                SimpleErrorOverlay(
                    error = errorValue,
                    onRetry = { viewModel.handleAction(PlayerAction.Retry) }
                )
            }
        }
        PerformanceLevel.MEDIUM -> {
            AnimatedVisibility(
                visible = showError,
                enter = fadeIn(animationSpec = tween(200)),
                exit = fadeOut(animationSpec = tween(150))
            ) {
                MediumErrorOverlay(
                    error = errorValue,
                    onRetry = { viewModel.handleAction(PlayerAction.Retry) }
                )
            }
        }
        PerformanceLevel.HIGH -> {
            // Offsets of it equal the overlay's full height, so it springs up from just below its
            // own bounds and leaves the same way over 150 ms.
            AnimatedVisibility(
                visible = showError,
                enter = slideInVertically(
                    spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMedium),
                    initialOffsetY = { it }
                ) + fadeIn(animationSpec = tween(200, easing = FastOutSlowInEasing)),
                exit = slideOutVertically(
                    tween(150, easing = FastOutSlowInEasing),
                    targetOffsetY = { it }
                ) + fadeOut(animationSpec = tween(150, easing = FastOutSlowInEasing))
            ) {
                ErrorOverlay(
                    error = errorValue,
                    onRetry = { viewModel.handleAction(PlayerAction.Retry) }
                )
            }
        }
    }
}

    /**
     * Draws a dimmed full-screen layer with a card showing the cast device, the title and one
     * status block. The block is chosen in order: connecting, then error, then buffering,
     * otherwise playback controls with the time and a seek slider. Its only own state is display
     * smoothing and slider drag state; every control calls a caller lambda. With isConnecting true
     * and an error set, the card shows the connecting block, and the info button still appears
     * because it checks error alone.
     */
    @OptIn(UnstableApi::class)
    @Composable
    fun CastingFloatingOverlay(
        mediaContent: MediaContent,
        deviceName: String?,
        isPlaying: Boolean,
        isBuffering: Boolean,
        isConnecting: Boolean,
        position: Long,
        duration: Long,
        error: String?,
        onPlayPause: () -> Unit,
        onStopCast: () -> Unit,
        onReload: () -> Unit,
        onShowDebugInfo: () -> Unit,
        onSeek: (Long) -> Unit = {},
        onRewind: () -> Unit = {},
        onForward: () -> Unit = {}
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.8f)),
            contentAlignment = Alignment.Center
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth(0.92f)
                    .wrapContentHeight(),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF1A1A1A)),
                elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
            ) {
                Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Header: Cast icon + device
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.CastConnected,
                            contentDescription = null,
                            modifier = Modifier.size(28.dp),
                            tint = Color(0xFF4285F4)
                        )
                        // deviceName is null while connecting, so a fixed label shows until the
                        // Active state supplies a name.
                        Text(
                            text = deviceName ?: "Chromecast",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                            color = Color.White.copy(alpha = 0.9f)
                        )
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // Video title
                    Text(
                        text = mediaContent.title.takeIf { it.isNotEmpty() } ?: "Video",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        color = Color.White.copy(alpha = 0.9f),
                        textAlign = TextAlign.Center,
                        maxLines = 1
                    )

                    Spacer(modifier = Modifier.height(24.dp))

                    // ── Status: Connecting ──
                    if (isConnecting) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(36.dp),
                                strokeWidth = 3.dp,
                                color = Color(0xFF4285F4)
                            )
                            Spacer(modifier = Modifier.height(12.dp))
                            Text(
                                text = "Conectando a ${deviceName ?: "TV"}...",
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium,
                                color = Color.White.copy(alpha = 0.8f)
                            )
                        }
                    }

                    // ── Status: Error ──
                    else if (error != null) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                text = "Error",
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                                color = Color(0xFFFF6B6B)
                            )
                            Spacer(modifier = Modifier.height(4.dp))
                            // Limited to two lines, so a long error message is cut.
                            Text(
                                text = error,
                                fontSize = 9.sp,
                                color = Color.White.copy(alpha = 0.7f),
                                textAlign = TextAlign.Center,
                                maxLines = 2
                            )
                            Spacer(modifier = Modifier.height(12.dp))
                            // This button calls onReload, which PlayerUI maps to ReloadCast, not
                            // the local Retry action.
                            Button(
                                onClick = onReload,
                                modifier = Modifier.height(40.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color(0xFF4285F4)
                                )
                            ) {
                                Text("Reintentar", fontSize = 9.sp)
                            }
                        }
                    }

                    // ── Status: Loading ──
                    else if (isBuffering) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(36.dp),
                                strokeWidth = 3.dp,
                                color = Color(0xFF4285F4)
                            )
                            Spacer(modifier = Modifier.height(12.dp))
                            Text(
                                text = "Cargando en ${deviceName ?: "TV"}...",
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium,
                                color = Color.White.copy(alpha = 0.8f)
                            )
                        }
                    }

                    // ── Status: Ready / Playing / Paused ──
                    else {
                        // Time display
                        var displayedPosition by remember { mutableLongStateOf(position) }

                        // In the else branch, position was 0 while playing. The check after the
                        // delay therefore keeps any positive value already shown. For example,
                        // with 42,000 ms shown, a report of 0 while playing leaves 42,000 in place
                        // after one second; if another report arrives first, the key changes and
                        // this run is cancelled. A 0 while paused is shown at once.
                        LaunchedEffect(position, isPlaying) {
                            if (position != 0L || !isPlaying) {
                                displayedPosition = position
                            } else {
                                delay(1000)
                                if (position == 0L && displayedPosition > 0L) return@LaunchedEffect
                                displayedPosition = position
                            }
                        }

                        // This runs alongside the effect above on every position change. A zero is
                        // always left to the effect above, so its one-second hold applies.
                        LaunchedEffect(position) {
                            if (position == 0L) return@LaunchedEffect
                            displayedPosition = position
                        }

                        // displayedPosition is remembered inside this else branch, so after a
                        // buffering or error phase it starts again from the position passed in at
                        // that moment.
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = formatDuration(displayedPosition),
                                fontSize = 13.sp,
                                color = Color.White.copy(alpha = 0.7f),
                                fontWeight = FontWeight.Normal,
                                modifier = Modifier.align(Alignment.TopStart)
                            )
                            // While paused, the right corner shows a paused label instead of the
                            // total; while playing with a duration of 0, it stays empty.
                            if (!isPlaying) {
                                Text(
                                    text = "Pausado",
                                    fontSize = 9.sp,
                                    color = Color(0xFFFF9800).copy(alpha = 0.9f),
                                    fontWeight = FontWeight.Medium,
                                    modifier = Modifier.align(Alignment.TopEnd)
                                )
                            } else if (duration > 0L) {
                                Text(
                                    text = formatDuration(duration),
                                    fontSize = 9.sp,
                                    color = Color.White.copy(alpha = 0.5f),
                                    fontWeight = FontWeight.Normal,
                                    modifier = Modifier.align(Alignment.TopEnd)
                                )
                            }
                        }

                        // Playback controls
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(20.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.padding(vertical = 8.dp)
                        ) {
                            // Rewind and forward run the 10-second steps computed in PlayerUI from
                            // the last reported position, not from displayedPosition.
                            IconButton(
                                onClick = onRewind,
                                modifier = Modifier
                                    .size(48.dp)
                                    .background(Color.White.copy(alpha = 0.12f), CircleShape)
                            ) {
                                Icon(
                                    Icons.Default.FastRewind,
                                    contentDescription = "Retroceder 10s",
                                    modifier = Modifier.size(26.dp),
                                    tint = Color.White
                                )
                            }

                            IconButton(
                                onClick = onPlayPause,
                                modifier = Modifier
                                    .size(60.dp)
                                    .background(Color(0xFF4285F4), CircleShape)
                            ) {
                                Icon(
                                    if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                                    contentDescription = if (isPlaying) "Pausar" else "Reproducir",
                                    modifier = Modifier.size(36.dp),
                                    tint = Color.White
                                )
                            }

                            IconButton(
                                onClick = onForward,
                                modifier = Modifier
                                    .size(48.dp)
                                    .background(Color.White.copy(alpha = 0.12f), CircleShape)
                            ) {
                                Icon(
                                    Icons.Default.FastForward,
                                    contentDescription = "Avanzar 10s",
                                    modifier = Modifier.size(26.dp),
                                    tint = Color.White
                                )
                            }

                            IconButton(
                                onClick = onStopCast,
                                modifier = Modifier
                                    .size(40.dp)
                                    .background(Color(0xFFFF5252).copy(alpha = 0.15f), CircleShape)
                            ) {
                                Icon(
                                    Icons.Default.Close,
                                    contentDescription = "Detener",
                                    modifier = Modifier.size(26.dp),
                                    tint = Color.White.copy(alpha = 0.8f)
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(16.dp))

                        // Seekable slider
                        if (duration > 0) {
                            // Both values are remembered inside the duration check, so they reset
                            // when duration drops to 0 and the slider leaves composition.
                            var seekPosition by remember { mutableFloatStateOf(0f) }
                            var isUserDragging by remember { mutableStateOf(false) }

                            // Maps the shown time to the slider's default 0..1 range; for example,
                            // 30,000 ms of 120,000 ms gives 0.25. It is skipped while dragging, so
                            // incoming positions do not pull the thumb from under the finger.
                            LaunchedEffect(displayedPosition, duration) {
                                if (!isUserDragging) {
                                    seekPosition = displayedPosition.toFloat() / duration.toFloat()
                                }
                            }

                            Column(horizontalAlignment = Alignment.Start) {
                                // On release the fraction is scaled back to milliseconds, so 0.5
                                // of 120,000 sends 60,000 to onSeek, and only then do position
                                // updates move the thumb again. displayedPosition is not changed
                                // here, so the time labels keep the last reported value until a
                                // new position arrives.
                                Slider(
                                    value = seekPosition,
                                    onValueChange = { newValue ->
                                        seekPosition = newValue
                                        isUserDragging = true
                                    },
                                    onValueChangeFinished = {
                                        val targetPosition = (seekPosition * duration).toLong()
                                        onSeek(targetPosition)
                                        isUserDragging = false
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                    enabled = true,
                                    colors = SliderDefaults.colors(
                                        thumbColor = Color(0xFF4285F4),
                                        activeTrackColor = Color(0xFF4285F4),
                                        inactiveTrackColor = Color.White.copy(alpha = 0.25f)
                                    )
                                )
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    Text(
                                        text = formatDuration(displayedPosition),
                                        fontSize = 11.sp,
                                        color = Color.White.copy(alpha = 0.6f)
                                    )
                                    Text(
                                        text = formatDuration(duration),
                                        fontSize = 11.sp,
                                        color = Color.White.copy(alpha = 0.6f)
                                    )
                                }
                            }
                        }
                    }

                    // Debug info button (shown when there is an error)
                    if (error != null) {
                        // Depends on error alone, so it appears under the error block and also
                        // under the connecting block when an error is set.
                        Spacer(modifier = Modifier.height(8.dp))
                        TextButton(
                            onClick = onShowDebugInfo,
                            modifier = Modifier.height(32.dp)
                        ) {
                            Text("Ver Info", fontSize = 9.sp)
                        }
                    }
                }
            }
        }
    }

    /**
     * Formats milliseconds as MM:SS, or as HH:MM:SS once there is at least one hour; zero and
     * negative inputs give 00:00. Hours are not wrapped, so 90,000,000 ms gives 25:00:00.
     * Locale.ROOT keeps the output in ASCII digits whatever the device locale.
     */
    private fun formatDuration(durationMs: Long): String {
        if (durationMs <= 0) return "00:00"
        // For example, 3,725,000 ms is 3,725 s, which gives seconds 5, minutes 62 % 60 = 2 and
        // hours 1, printed as 01:02:05. 65,000 ms has 0 hours, so it prints as 01:05.
        val seconds = (durationMs / 1000) % 60
        val minutes = (durationMs / (1000 * 60)) % 60
        val hours = (durationMs / (1000 * 60 * 60))
        return if (hours > 0) {
            String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.ROOT, "%02d:%02d", minutes, seconds)
        }
    }
