/*
 * Sets the slider fraction from position and duration, skipped while dragging.
 */
package com.lannolor.aztecavideo.mediastream.presentation

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

fun updateCastingSlider(
    duration: Long,
    isDragging: MutableState<Boolean>,
    localPosition: MutableLongState,
    sliderPosition: MutableFloatState,
) {
    if (!isDragging.value) {
        // E.g. 30000 of 120000 gives 0.25; zero duration gives 1, or NaN at position 0.
        sliderPosition.floatValue =
            (localPosition.longValue.toFloat() / duration).coerceIn(0f, 1f)
    }
}
