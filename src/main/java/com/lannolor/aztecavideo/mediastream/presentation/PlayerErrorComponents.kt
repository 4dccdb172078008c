package com.lannolor.aztecavideo.mediastream.presentation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lannolor.aztecavideo.mediastream.domain.PlayerError
import com.lannolor.aztecavideo.mediastream.domain.PlayerErrorHandler

/**
 * Componentes de UI para mostrar errores del reproductor.
 *
 * Incluye tres overlays (simple, medio, completo), el completo con emoji animado por spring,
 * y un PreviewErrorGallery para visualizar todos los casos en Android Studio.
 */

// ==================== SUBCOMPONENTES ====================

/**
 * Chip que muestra el código de error con fondo rojo semitransparente.
 *
 * @param code Código del error (ej: "ERR_NETWORK")
 */
@Composable
fun ErrorCodeChip(code: String) {
    Box(
        modifier = Modifier
            .background(
                color = Color(0xFFFF5252).copy(alpha = 0.15f),
                shape = RoundedCornerShape(6.dp)
            )
            .padding(horizontal = 10.dp, vertical = 4.dp)
    ) {
        Text(
            text = code,
            color = Color(0xFFFF5252),
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
    }
}

/**
 * Indicador de no recuperable: punto naranja + texto.
 * Se muestra solo cuando el error no es recuperable.
 *
 * @param isRecoverable Si el error es recuperable
 */
@Composable
fun RecoverableIndicator(isRecoverable: Boolean) {
    // A recoverable error renders nothing here and takes no layout space.
    if (!isRecoverable) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .background(Color(0xFFFF9800), RoundedCornerShape(50))
            )
            Text(
                text = "No recuperable",
                color = Color(0xFFFF9800),
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/**
 * Contenido central del error: emoji + chip + título + detalle.
 * La animación spring del emoji se controla via [animated].
 *
 * @param playerError El error a mostrar
 * @param animated Si se aplica animación spring al emoji
 */
@Composable
fun ErrorOverlayContent(
    playerError: PlayerError,
    animated: Boolean = false
) {
    // Starts at 0.5 and is remembered across recompositions. The scale is applied only when
    // animated is true, so non-animated overlays never show the shrunken emoji.
    val emojiScale = remember { Animatable(0.5f) }

    // Animación spring de entrada del emoji (solo si animated)
    if (animated) {
        // Keyed on Unit, so it runs once when this branch enters composition. A new playerError
        // does not replay the bounce, because the Animatable has already reached 1f.
        LaunchedEffect(Unit) {
            emojiScale.animateTo(
                targetValue = 1f,
                animationSpec = spring(
                    dampingRatio = Spring.DampingRatioMediumBouncy,
                    stiffness = Spring.StiffnessMedium
                )
            )
        }
    }

    // A recoverable error shows a retry invitation in place of its message, so that message is
    // never displayed in the overlay.
    val recoverableText = if (playerError.isRecoverable) {
        "Toca la pantalla para reintentar"
    } else {
        playerError.message
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Transparent)
            .padding(vertical = 20.dp, horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Emoji, escalado solo cuando está animado
        Text(
            text = playerError.emoji,
            fontSize = 16.sp,
            textAlign = TextAlign.Center,
            modifier = if (animated) Modifier.scale(emojiScale.value) else Modifier
        )

        Spacer(Modifier.height(8.dp))

        // Chip de código
        ErrorCodeChip(code = playerError.code)

        Spacer(Modifier.height(8.dp))

        // Título
        Text(
            text = playerError.title,
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(6.dp))

        // Detalle o invitación a reintentar
        val recoverableColor = if (playerError.isRecoverable) {
            Color(0xFF00C853)
        } else {
            Color.White.copy(alpha = 0.8f)
        }

        Text(
            text = recoverableText,
            color = recoverableColor,
            fontSize = 12.sp,
            fontWeight = if (playerError.isRecoverable) FontWeight.Medium else FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}

// ==================== OVERLAY TAMAÑO SIMPLE ====================

/**
 * Overlay de error tamaño simple, sin animación del emoji.
 * Tocarlo reintenta solo si el error es recuperable.
 *
 * @param error El error a mostrar (null = error desconocido por defecto)
 * @param onRetry Callback de reintento
 */
@Composable
fun SimpleErrorOverlay(
    error: PlayerError?,
    onRetry: () -> Unit
) {
    // fromException(null) is remembered, so the fallback is built once and reused while error
    // stays null, instead of on every recomposition.
    val playerError = error ?: remember { PlayerErrorHandler.fromException(null) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.95f))
            .clickable(enabled = playerError.isRecoverable) { onRetry() }
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        ErrorOverlayContent(
            playerError = playerError,
            animated = false
        )
    }
}

// ==================== OVERLAY TAMAÑO MEDIO ====================

/**
 * Overlay de error tamaño medio, sin animación del emoji.
 * Tocarlo reintenta solo si el error es recuperable.
 *
 * @param error El error a mostrar (null = error desconocido por defecto)
 * @param onRetry Callback de reintento
 */
@Composable
fun MediumErrorOverlay(
    error: PlayerError?,
    onRetry: () -> Unit
) {
    // Same fallback and tap rule as SimpleErrorOverlay. The emoji is not animated here either.
    val playerError = error ?: remember { PlayerErrorHandler.fromException(null) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.95f))
            .clickable(enabled = playerError.isRecoverable) { onRetry() }
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        ErrorOverlayContent(
            playerError = playerError,
            animated = false
        )
    }
}

// ==================== OVERLAY TAMAÑO COMPLETO ====================

/**
 * Overlay de error tamaño completo.
 * El emoji tiene animación spring de entrada.
 *
 * @param error El error a mostrar (null = error desconocido por defecto)
 * @param onRetry Callback de reintento
 */
@Composable
fun ErrorOverlay(
    error: PlayerError?,
    onRetry: () -> Unit
) {
    // Same fallback and tap rule as the other overlays. This is the only one that passes animated
    // = true.
    val playerError = error ?: remember { PlayerErrorHandler.fromException(null) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.95f))
            .clickable(enabled = playerError.isRecoverable) { onRetry() }
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        ErrorOverlayContent(
            playerError = playerError,
            animated = true
        )
    }
}

// ==================== PREVIEWS ====================

@Preview(showBackground = true, backgroundColor = 0xFF000000)
@Composable
fun PreviewErrorNetwork() {
    // The 400x225dp box (16:9) bounds the fillMaxSize overlay to a player-sized area in the
    // preview.
    Box(modifier = Modifier.size(400.dp, 225.dp), contentAlignment = Alignment.TopStart) {
        ErrorOverlay(
            error = PlayerError(
                code = "ERR_NETWORK",
                title = "Sin conexión",
                message = "Verifica tu conexión a internet",
                emoji = "📡"
            ),
            onRetry = {}
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF000000)
@Composable
fun PreviewErrorCrash() {
    Box(modifier = Modifier.size(400.dp, 225.dp), contentAlignment = Alignment.TopStart) {
        ErrorOverlay(
            error = PlayerError(
                code = "ERR_CRASH",
                title = "Error del reproductor",
                message = "Ocurrió un error inesperado",
                emoji = "💥",
                isRecoverable = false
            ),
            onRetry = {}
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF000000)
@Composable
fun PreviewErrorNotFound() {
    Box(modifier = Modifier.size(400.dp, 225.dp), contentAlignment = Alignment.TopStart) {
        ErrorOverlay(
            error = PlayerError(
                code = "ERR_NOT_FOUND",
                title = "Video no encontrado",
                message = "El video solicitado no está disponible",
                emoji = "🔍",
                isRecoverable = false
            ),
            onRetry = {}
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF000000)
@Composable
fun PreviewErrorUnknown() {
    Box(modifier = Modifier.size(400.dp, 225.dp), contentAlignment = Alignment.TopStart) {
        ErrorOverlay(
            error = PlayerError(
                code = "ERR_UNKNOWN",
                title = "Error desconocido",
                message = "Toca para reintentar",
                emoji = "\u26a0\ufe0f"
            ),
            onRetry = {}
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF000000)
@Composable
fun PreviewErrorSecurity() {
    Box(modifier = Modifier.size(400.dp, 225.dp), contentAlignment = Alignment.TopStart) {
        ErrorOverlay(
            error = PlayerError(
                code = "ERR_SECURITY",
                title = "Acceso denegado",
                message = "No tienes permisos para reproducir este contenido",
                emoji = "🔒",
                isRecoverable = false
            ),
            onRetry = {}
        )
    }
}

// ==================== GALERÍA DE ERRORES ====================

/**
 * Galería que muestra todos los casos de error de ejemplo en una lista scrollable de cards.
 *
 * @param onSelectError Callback cuando el usuario selecciona un error
 */
@Composable
fun ErrorGalleryDemo(
    onSelectError: (PlayerError) -> Unit = {}
) {
    // The count in the header comes from this list, so adding examples updates the "Total" text.
    val allErrors = PlayerErrorHandler.getExampleErrors()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Galería de Errores",
            color = Color.White,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 8.dp)
        )
        Text(
            text = "Total: ${allErrors.size} casos de error",
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 14.sp,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        // Every card is composed eagerly inside a plain Column rather than a lazy list. This suits
        // a short, fixed list of examples.
        allErrors.forEach { error ->
            ErrorDemoCard(
                error = error,
                onClick = { onSelectError(error) }
            )
            // A spacer also follows the last card, which leaves 12dp of space at the end of the
            // scroll.
            Spacer(Modifier.height(12.dp))
        }
    }
}

/**
 * Card individual en la galería de errores.
 *
 * @param error El error a mostrar en la card
 * @param onClick Acción al hacer clic en la card
 */
@Composable
private fun ErrorDemoCard(
    error: PlayerError,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = Color(0xFF1A1A1A),
                shape = RoundedCornerShape(16.dp)
            )
            .clickable(onClick = onClick)
            .padding(16.dp)
    ) {
        Column(horizontalAlignment = Alignment.Start) {
            // Header: emoji + código + título
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(
                    text = error.emoji,
                    fontSize = 18.sp
                )
                Column(horizontalAlignment = Alignment.Start) {
                    ErrorCodeChip(code = error.code)
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = error.title,
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Spacer(Modifier.height(8.dp))

            // Detalle del error
            val detailText = if (error.isRecoverable) {
                "${error.message} Toca para reintentar."
            } else {
                error.message
            }
            val detailColor = if (error.isRecoverable) {
                Color(0xFF00C853)
            } else {
                Color.White.copy(alpha = 0.7f)
            }

            Text(
                text = detailText,
                color = detailColor,
                fontSize = 12.sp,
                fontWeight = if (error.isRecoverable) FontWeight.Medium else FontWeight.Normal
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF000000)
@Composable
fun PreviewErrorGallery() {
    ErrorGalleryDemo()
}
