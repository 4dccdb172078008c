package com.lannolor.azteca.analytics.core.constants

/**
 * Constantes internas del SDK.
 */
object AnalyticsConstants {
    // Identificadores de screen events
    const val SCREEN_VIEW = "screen_view"

    // Estados de login
    const val LOGIN_CONNECTED = "connected"
    const val LOGIN_ANONYMOUS = "anonymous"

    // Tipos de contenido de video
    const val CONTENT_TYPE_LIVE = "live"
    /**
     * ActiveLiveGuard compares the contentType after trimming and lowercasing it, so these values
     * must stay lowercase.
     */
    const val CONTENT_TYPE_VOD = "vod"
}
