/*
 * Bundles the flags and miniplayer sizes that describe a player's behaviour into one immutable
 * value. Callers either build it with named arguments or take a companion preset, and each preset
 * changes only a few fields from the defaults. Because it is a data class, copy() can derive a
 * variant from a preset without rebuilding the whole set.
 */
package com.lannolor.aztecavideo.mediastream.presentation

import androidx.compose.runtime.Stable

@Stable
data class PlayerBehaviorConfig(

    /* ───── Swipe / transiciones ───── */
    val disableSwipe: Boolean = false,

    /* ───── Miniplayer ───── */
    val allowMiniplayer: Boolean = true,
    val keepExpanded: Boolean = false,        // no imprime miniplayer al cerrar landscape
    val autoFullscreen: Boolean = true,       // auto-promote si vertical
    val backClosesMini: Boolean = false,      // back = cerrar en vez de mini
    val swipeToClose: Boolean = false,        // swipe cierra estilo TikTok
    val showCloseButton: Boolean = true,
    val showPlayButton: Boolean = true,

    /* ───── Dimensiones miniplayer ─────*/
    val miniHeightDp: Int = 60,
    val miniWidthDp: Int = 100,
    val startInVerticalFullscreen: Boolean = false
) {
    companion object {

        /** Comportamiento estándar (balance). */
        @JvmStatic @JvmOverloads fun default(startInVerticalFullscreen: Boolean = false) =
            PlayerBehaviorConfig(startInVerticalFullscreen = startInVerticalFullscreen)

        /** Sin miniplayer (siempre fullscreen o cerrado). */
        @JvmStatic @JvmOverloads fun noMiniplayer(startInVerticalFullscreen: Boolean = false) =
            PlayerBehaviorConfig(
                allowMiniplayer = false,
                disableSwipe = true,
                backClosesMini = true,
                startInVerticalFullscreen = startInVerticalFullscreen
            )

        /** Modo inmersivo (sin salida fácil). */
        @JvmStatic @JvmOverloads fun immersive(startInVerticalFullscreen: Boolean = false) =
            PlayerBehaviorConfig(
                keepExpanded = true,
                autoFullscreen = true,
                disableSwipe = false,
                startInVerticalFullscreen = startInVerticalFullscreen
            )

        /** Reels (TikTok style, swipe cierra). */
        @JvmStatic @JvmOverloads fun reels(startInVerticalFullscreen: Boolean = false) =
            PlayerBehaviorConfig(
                swipeToClose = true,
                disableSwipe = true,
                startInVerticalFullscreen = startInVerticalFullscreen
            )

        /** Mini compacto (sin botones). */
        @JvmStatic @JvmOverloads fun minimal(startInVerticalFullscreen: Boolean = false) =
            PlayerBehaviorConfig(
                miniHeightDp = 50,
                showCloseButton = false,
                showPlayButton = false,
                startInVerticalFullscreen = startInVerticalFullscreen
            )

        /** Swipe deshabilitado. */
        @JvmStatic @JvmOverloads fun noSwipe(startInVerticalFullscreen: Boolean = false) =
            PlayerBehaviorConfig(
                disableSwipe = true,
                startInVerticalFullscreen = startInVerticalFullscreen
            )

        /** Simple (sin miniplayer, back = cerrar). */
        @JvmStatic @JvmOverloads fun simple(startInVerticalFullscreen: Boolean = false) =
            PlayerBehaviorConfig(
                allowMiniplayer = false,
                backClosesMini = true,
                startInVerticalFullscreen = startInVerticalFullscreen
            )

        /** Vertical directo a fullscreen (TikTok style). */
        @JvmStatic fun verticalFullscreen() =
            PlayerBehaviorConfig(
                autoFullscreen = true,
                allowMiniplayer = false,
                backClosesMini = true,
                startInVerticalFullscreen = true,
                disableSwipe = true
            )
    }
}
