/*
 * Models user commands to the player as a closed set, so a when over PlayerAction can be
 * exhaustive without an else branch; commands without data are singleton objects, while seek,
 * speed and volume are data classes that carry and compare by their value.
 */
package com.lannolor.aztecavideo.mediastream.domain

/**
 * Acciones del reproductor — comandos del usuario al reproductor.
 */
sealed interface PlayerAction {
    // Reproducción
    object Play                        : PlayerAction
    object Pause                       : PlayerAction
    object Stop                        : PlayerAction
    object Retry                       : PlayerAction

    // Navegación
    data class  SeekTo(val positionMs: Long): PlayerAction

    // Configuración
    data class  SetPlaybackSpeed(val speed: Float) : PlayerAction
    data class  SetVolume(val volume: Float)       : PlayerAction

    // Fullscreen
    object ToggleFullscreen            : PlayerAction
    object EnterFullscreen             : PlayerAction
    object ExitFullscreen              : PlayerAction
    /**
     * Vertical fullscreen has its own enter, exit and toggle commands, apart from the plain
     * fullscreen ones.
     */
    object EnterVerticalFullscreen     : PlayerAction
    object ExitVerticalFullscreen      : PlayerAction
    object ToggleVerticalFullscreen    : PlayerAction

    // Cast
    object StartCasting                : PlayerAction
    object StopCasting                 : PlayerAction

    // Cast remoto
    object PauseRemoteCast                          : PlayerAction
    object ResumeRemoteCast                         : PlayerAction
    /**
     * Remote seeking is a separate type from SeekTo, so handlers can tell it from local seeking.
     */
    data class  SeekRemoteCast(val positionMs: Long)     : PlayerAction
    object ReloadCast                               : PlayerAction
}
