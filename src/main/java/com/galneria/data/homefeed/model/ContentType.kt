package com.galneria.data.homefeed.model

/**
 * Tipos de contenido soportados por el sistema.
 */
enum class ContentType {
    /**
     * Reordering these entries changes their ordinal values and sort order.
     */
    VIDEO,
    NOTA,
    SHOW_PROMO,
    SOCCER_MATCH,
    EN_VIVO,
    UNKNOWN
}
