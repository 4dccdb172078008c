package com.lannolor.aztecavideo

/**
 * Eventos estándar del reproductor
 * Centraliza todos los nombres de eventos posibles
 */
enum class PlayerEvent {
    /**
     * Extra data for an event travels in the params map of PlayerEvents.onEvent.
     */
    COMPLETED,
    PLAYED,
    PAUSED,
    SEEKED,
    READY,
    ERROR,
    REQUESTED,
    POSITION_UPDATED,
    ENTER_FULL_SCREEN_REQUESTED,
    EXIT_FULL_SCREEN_REQUESTED,
    DESTROYED,
    AD_STARTED,
    AD_ENDED
}
