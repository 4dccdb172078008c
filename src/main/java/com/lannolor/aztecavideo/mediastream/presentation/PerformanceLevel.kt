package com.lannolor.aztecavideo.mediastream.presentation

/**
 * Catálogo inmutable de niveles de rendimiento, usado para segmentar dispositivos de forma clara.
 */
enum class PerformanceLevel {
    /**
     * Alta capacidad.
     */
    HIGH,
    /**
     * Capacidad media.
     */
    MEDIUM,
    /**
     * Baja capacidad.
     */
    LOW
}
