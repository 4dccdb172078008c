@file:JvmName("PlayerComposableFactoryKt")

package com.lannolor.aztecavideo.mediastream.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Composable para el estado del mini player
 */
@Composable
fun rememberMiniPlayerState(): MiniPlayerState {
    // Survives recomposition only; it is lost when the call leaves composition.
    return remember { MiniPlayerState() }
}
