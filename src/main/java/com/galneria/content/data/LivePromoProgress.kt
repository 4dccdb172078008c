/*
 * Draws a bar showing how far the current time has moved through a promo's live window.
 * liveWindowOrNull turns the promo's live flag and start and end strings into a LiveWindow.
 * LiveProgressBarComposable remembers that window and ticks the current time in a coroutine.
 * calculateLiveProgress converts the time to a fraction from 0 to 1, and the private
 * LiveProgressBar paints a rounded track with a red fill of that width.
 */
package com.galneria.content.data

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galneria.data.local.Promos
import kotlinx.coroutines.delay

/**
 * Returns null unless the promo is live and both times parse as Long with end strictly after
 * start, so the later division never has a zero or negative span.
 */
fun Promos.liveWindowOrNull(): LiveWindow? {
    if (!isLive) return null
    val start = startTime?.toLongOrNull() ?: return null
    val end = endTime?.toLongOrNull() ?: return null
    if (end <= start) return null
    return LiveWindow(startMillis = start, endMillis = end)
}

fun calculateLiveProgress(
    nowMillis: Long,
    startMillis: Long,
    endMillis: Long
): Float {
    // Example: start 1000, end 3000 and now 2000 give 1000/2000 = 0.5; times before start clamp to
    // 0 and times after end clamp to 1.
    return ((nowMillis - startMillis).toFloat() / (endMillis - startMillis)).coerceIn(0f, 1f)
}

@Composable
fun LiveProgressBarComposable(
    promos: Promos,
    horizontalPadding: Dp,
    modifier: Modifier = Modifier,
    updateIntervalMillis: Long = 1_000L
) {
    // Keyed on the three fields it reads; a null window exits the composable before any state is
    // produced, so nothing is drawn.
    val window = remember(promos.isLive, promos.startTime, promos.endTime) {
        promos.liveWindowOrNull()
    } ?: return

    // Refresca la hora actual hasta que termina la ventana en vivo.
    val nowMillis by produceState(
        System.currentTimeMillis(),
        window.startMillis,
        window.endMillis,
        promos.id,
        updateIntervalMillis
    ) {
        while (true) {
            value = System.currentTimeMillis()
            // Stops ticking once the end is reached, leaving progress at 1; a change in any key
            // restarts the loop.
            if (value >= window.endMillis) break
            delay(updateIntervalMillis)
        }
    }

    LiveProgressBar(
        progress = calculateLiveProgress(
            nowMillis = nowMillis,
            startMillis = window.startMillis,
            endMillis = window.endMillis
        ),
        horizontalPadding = horizontalPadding,
        modifier = modifier
    )
}
@Composable
private fun LiveProgressBar(
    progress: Float,
    horizontalPadding: Dp,
    modifier: Modifier = Modifier
) {
    val clampedProgress = progress.coerceIn(0f, 1f)
    val radius = 999.dp

    // El track de fondo debe estar SIEMPRE completamente redondeado.
    val trackShape = RoundedCornerShape(radius)

    // Lógica para la barra que se llena.
    val progressShape = if (clampedProgress >= 1f) {
        // Si está al 100%, la barra también debe estar completamente redondeada.
        RoundedCornerShape(radius)
    } else {
        // Si hay progreso parcial, solo redondeamos la esquina izquierda.
        RoundedCornerShape(
            topStart = radius,
            topEnd = 0.dp,
            bottomEnd = 0.dp,
            bottomStart = radius
        )
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding)
            .height(6.dp)
            .background(
                color = Color.White.copy(alpha = 0.35f),
                shape = trackShape // Se aplica la forma del track.
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Skips the fill at zero, leaving only the track.
        if (clampedProgress > 0f) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(clampedProgress)
                    .height(6.dp)
                    .background(
                        color = Color.Red,
                        shape = progressShape // Se aplica la forma dinámica.
                    )
            )
        }
    }
}
