package com.lannolor.aztecavideo.mediastream.presentation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable

/**
 * State holder for the swipe-to-expand gesture.
 */
@Stable
internal class SwipeExpandState(
    val dragOffsetY: MutableState<Float>,
    val isDragging: MutableState<Boolean>,
)
