/*
 * Overwrites the given mutable long state with the supplied position value.
 */
package com.lannolor.aztecavideo.mediastream.presentation

import androidx.compose.runtime.MutableLongState

fun syncCastingPosition(position: Long, localPosition: MutableLongState) {
    localPosition.longValue = position
}
