@file:JvmName("ModalLoginStateKt")

package com.galneria.auth.utils

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Proporciona un ModalLoginState accesible en cualquier parte del árbol de composición.
 * Se utiliza un [staticCompositionLocalOf] para que el estado sea constante en todo el árbol.
 */
val LocalModalLoginState = staticCompositionLocalOf<ModalLoginState> {
    // Fails fast when no provider above the reader supplies a ModalLoginState.
    error("No state provided")
}
