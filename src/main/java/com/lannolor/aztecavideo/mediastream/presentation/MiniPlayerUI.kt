/*
 * Renders one video player in two layouts, chosen by the caller through isExpanded: an expanded
 * column or a collapsed bar at the bottom of the screen. Playback state comes from the view
 * model's uiState flow. Only the Ready state can report playing, so every other state shows the
 * play icon. The composable never changes its own size. Taps, swipes and buttons report the wanted
 * size through onMinimize, or ask to close through onClose, and the caller flips isExpanded. In
 * the collapsed bar, a drag offset held in remembered state moves the bar with the finger until
 * release.
 */
package com.lannolor.aztecavideo.mediastream.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lannolor.aztecavideo.R
import com.lannolor.aztecavideo.mediastream.domain.MediaContent
import com.lannolor.aztecavideo.mediastream.domain.PlayerAction
import com.lannolor.aztecavideo.mediastream.domain.PlayerUiState
import kotlin.math.roundToInt

/** Drag distance, in px, past which a swipe on the mini player expands (up) or closes (down). */
private const val SWIPE_THRESHOLD_PX = 120f

/**
 * The player in its two sizes. Expanded: [PlayerUI] on top (whole screen in fullscreen or
 * vertical fullscreen) with a minimize button, and [bottomContent] below. Collapsed: a bar with
 * the player, the title, play/pause and close; a tap or an upward swipe expands it, a downward
 * swipe closes it when [PlayerBehaviorConfig.swipeToClose]. The same PlayerUI stays in place
 * across both sizes, so the playback is not rebuilt.
 */
@Composable
fun MiniPlayerUI(
    mediaContent: MediaContent,
    viewModel: PlayerViewModel,
    isExpanded: Boolean,
    isInFullscreen: Boolean = false,
    isVerticalFullscreen: Boolean = false,
    useNativeContentOverlay: Boolean = true,
    config: PlayerBehaviorConfig = PlayerBehaviorConfig(),
    onClose: () -> Unit,
    onMinimize: (Boolean) -> Unit,
    onFullscreen: () -> Unit = {},
    onVerticalFullscreenChange: (Boolean) -> Unit = {},
    onFullscreenChange: (Boolean) -> Unit = {},
    bottomContent: @Composable () -> Unit = {}
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // False for every non-Ready state, such as loading or error, so the mini button then sends
    // Play.
    val isPlaying = (uiState as? PlayerUiState.Ready)?.isPlaying == true
    // Only true when expanded, so the collapsed bar never fills the screen even if a fullscreen
    // flag is still set.
    val fillScreen = isExpanded && (isInFullscreen || isVerticalFullscreen)
    // Holds the drag offset in px (first state) and the dragging flag (second state). It is
    // remembered so a recomposition mid-drag does not reset the offset to 0.
    val swipe = remember { SwipeExpandState(mutableStateOf(0f), mutableStateOf(false)) }
    // Pressed flags are only read here to tint the icon primary while true.
    val isPressedClose = remember { mutableStateOf(false) }
    val isPressedPlay = remember { mutableStateOf(false) }

    // The full-size Box lets the collapsed column be aligned to the bottom centre.
    Box(modifier = Modifier.fillMaxSize()) {
        // Expanded, the column takes the whole Box; collapsed, it wraps only the bar.
        Column(
            modifier = if (isExpanded) Modifier.fillMaxSize() else Modifier.fillMaxWidth().align(Alignment.BottomCenter)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = if (isExpanded) {
                    // Full height only in fill-screen mode; otherwise the row's height follows the
                    // 16:9 player box.
                    Modifier.fillMaxWidth().then(if (fillScreen) Modifier.fillMaxHeight() else Modifier)
                } else {
                    // The offset comes before the background and click, so the painted bar and its
                    // tap area both move with the finger. A tap asks to expand with
                    // onMinimize(true). The pointerInput key is swipeToClose, so the gesture
                    // handler restarts with the new value when that setting changes.
                    Modifier
                        .testTag("miniPlayer")
                        .fillMaxWidth()
                        .height(config.miniHeightDp.dp)
                        .offset { IntOffset(0, swipe.dragOffsetY.value.roundToInt()) }
                        .background(MaterialTheme.colorScheme.surface)
                        .clickable { onMinimize(true) }
                        .then(if (config.disableSwipe) Modifier else Modifier.pointerInput(config.swipeToClose) {
                            // The end handler reads the offset before resetting it to 0. For
                            // example, a 150 px upward drag gives -150, which is below -120, so
                            // the bar expands. A 150 px downward drag closes only when
                            // swipeToClose is set. A 100 px drag either way just snaps back. A
                            // cancel snaps back without any callback.
                            detectVerticalDragGestures(
                                onDragStart = { swipe.isDragging.value = true },
                                onDragEnd = {
                                    val offset = swipe.dragOffsetY.value
                                    swipe.isDragging.value = false
                                    swipe.dragOffsetY.value = 0f
                                    if (offset < -SWIPE_THRESHOLD_PX) onMinimize(true)
                                    else if (offset > SWIPE_THRESHOLD_PX && config.swipeToClose) onClose()
                                },
                                onDragCancel = {
                                    swipe.isDragging.value = false
                                    swipe.dragOffsetY.value = 0f
                                }
                            ) { change, dragAmount ->
                                change.consume()
                                // Drag deltas add up, with negative values upward; consume() keeps
                                // parents from also handling the same movement.
                                swipe.dragOffsetY.value += dragAmount
                            }
                        })
                }
            ) {
                // The player fills the screen, takes full width at 16:9 when expanded, or takes
                // the configured width at bar height when collapsed.
                Box(
                    modifier = when {
                        fillScreen -> Modifier.fillMaxSize()
                        isExpanded -> Modifier.fillMaxWidth().aspectRatio(16f / 9f)
                        else -> Modifier.width(config.miniWidthDp.dp).fillMaxHeight()
                    }
                ) {
                    // The player is told it is in mini mode whenever collapsed; both fullscreen
                    // callbacks go straight to the caller.
                    PlayerUI(
                        mediaContent = mediaContent,
                        viewModel = viewModel,
                        onFullscreenToggle = onFullscreen,
                        isMiniMode = !isExpanded,
                        onFullscreenChanged = onFullscreenChange
                    )
                    // Hidden in isInFullscreen, but still shown in vertical fullscreen, where
                    // pressing it leaves vertical fullscreen first and then reports a collapse
                    // with false.
                    if (isExpanded && config.allowMiniplayer && !isInFullscreen) {
                        IconButton(
                            onClick = {
                                if (isVerticalFullscreen) onVerticalFullscreenChange(false)
                                onMinimize(false)
                            },
                            modifier = Modifier.align(Alignment.TopStart).testTag("minimize")
                        ) {
                            Icon(Icons.Default.KeyboardArrowDown, stringResource(R.string.minimizar), tint = MaterialTheme.colorScheme.onSurface)
                        }
                    }
                }
                // The title and the two buttons exist only in the collapsed bar.
                if (!isExpanded) {
                    // weight(1f) gives the title the width left between the player and the
                    // buttons, cut with an ellipsis after two lines.
                    Text(
                        text = mediaContent.title,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.weight(1f).padding(horizontal = 8.dp)
                    )
                    if (config.showPlayButton) {
                        // The action follows the last collected state: Pause only when Ready and
                        // playing, otherwise Play.
                        IconButton(
                            onClick = { viewModel.handleAction(if (isPlaying) PlayerAction.Pause else PlayerAction.Play) },
                            modifier = Modifier.testTag("miniPlayPause").pointerInput(Unit) { awaitPointerEventScope { trackPressedPlay(isPressedPlay) } }
                        ) {
                            Icon(
                                if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                                stringResource(if (isPlaying) R.string.pausar else R.string.reproducir),
                                tint = if (isPressedPlay.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }
                    if (config.showCloseButton) {
                        // Closes directly, whether or not swipeToClose is set.
                        IconButton(
                            onClick = onClose,
                            modifier = Modifier.testTag("miniClose").pointerInput(Unit) { awaitPointerEventScope { trackPressedClose(isPressedClose) } }
                        ) {
                            Icon(
                                Icons.Default.Close,
                                stringResource(R.string.cerrar),
                                tint = if (isPressedClose.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }
                }
            }
            // Not composed at all when collapsed or filling the screen.
            if (isExpanded && !fillScreen) {
                bottomContent()
            }
        }
    }
}
