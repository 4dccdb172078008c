package com.galneria.data.homefeed.model

/**
 * Estrategias de caché disponibles.
 */
enum class CacheStrategy {
    /**
     * Usar caché primero, luego backend
     */
    CACHE_THEN_NETWORK,
    
    /**
     * Ignorar caché, ir directamente a backend
     */
    NETWORK_ONLY,
    
    /**
     * Solo usar caché, no ir a backend
     */
    CACHE_ONLY
}
