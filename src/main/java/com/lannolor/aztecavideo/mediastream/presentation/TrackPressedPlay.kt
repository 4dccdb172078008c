package com.lannolor.aztecavideo.mediastream.presentation

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType

/**
 * Observa los eventos del puntero sobre el botón play y actualiza su estado de presionado.
 */
suspend fun AwaitPointerEventScope.trackPressedPlay(isPressedPlay: MutableState<Boolean>) {
    // Never returns. It ends only when the enclosing pointer input coroutine is cancelled. Events
    // are not consumed, so other handlers still receive them.
    while (true) {
        // Esperar el siguiente evento del puntero dentro del alcance actual
        val event = awaitPointerEvent()
        when (event.type) {
            // Cuando el dedo está sobre el botón y ejerce presión, activar flag de presionado
            PointerEventType.Press   -> isPressedPlay.value = true

            // Release and Exit both clear the flag, so a finger dragged off the button leaves it
            // unpressed.
            PointerEventType.Release -> isPressedPlay.value = false

            // Si el dedo sale del componente sin soltar, forzar el estado a no presionado
            PointerEventType.Exit    -> isPressedPlay.value = false

            // Los demás tipos de evento (Move, Scroll, etc.) no cambian el estado visual
            else                     -> { /* Ignorar otros tipos */ }
        }
    }
}
