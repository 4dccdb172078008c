package com.lannolor.aztecavideo.mediastream.presentation

import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.delay

/** Resets the local position and, while playing, advances it by one second every second. */
suspend fun tickCastingPosition(
    position: Long,
    isPlaying: Boolean,
    localPosition: MutableLongState,
) {
    localPosition.longValue = position
    if (!isPlaying) return
    // The first advance waits a full second, so the reset position shows before ticking.
    delay(1000)
    while (true) {
        localPosition.longValue = localPosition.longValue + 1000
        delay(1000)
    }
}
