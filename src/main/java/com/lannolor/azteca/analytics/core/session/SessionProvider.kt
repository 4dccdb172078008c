package com.lannolor.azteca.analytics.core.session

/**
 * Provee metadatos de sesión relacionados con identificadores, país y canal.
 */
@Suppress("unused")
interface SessionProvider {
    /** ID de sesión actual (lo genera la librería) */
    val sessionId: String

    /** Advertising ID o null si no está disponible */
    val adid: String?

    /** Internet Marketing ID (lo pone la app) */
    var im: String?

    /** Código de país usado en campos como geo */
    val countryCode: String

    /**
     * Null when the app supplies no channel.
     */
    val channel: String?

    /** ID único de la pantalla actual */
    val screenId: String?

    /** Registrar proveedor de estado de sesión (login sí/no). */
    fun setLoggedIn(isLoggedInProvider: (() -> Boolean)?)

    /**
     * In DefaultSessionProvider this is false when no provider or override is set.
     */
    val isUserLoggedIn: Boolean

    /**
     * Both are set together through setScreenContext and stay null until it is called.
     */
    val screenName: String?
    val screenClass: String?

    fun setScreenContext(screenName: String?, screenClass: String?)

    /** Contexto de navegación – opcionales y provistos por la app */
    val section: String?        // ej. "home", "deportes", "liga-mx", ...
    val subsection: String?     // ej. "partido", "detalle-noticia", ...

    /** Setters para que la app inyecte el contexto cuando lo detecte */
    fun setSectionContext(section: String?, subsection: String?)
}
