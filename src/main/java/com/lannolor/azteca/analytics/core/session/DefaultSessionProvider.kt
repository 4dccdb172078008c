package com.lannolor.azteca.analytics.core.session

import java.util.Locale

/**
 * Implementación por defecto de [SessionProvider] con soporte de múltiples proveedores externos.
 *
 * @param sessionIdProvider Generador del ID de sesión (por defecto basado en timestamp).
 * @param adidProvider Proveedor opcional del Advertising ID.
 * @param imProvider Proveedor opcional del Internet Marketing ID.
 * @param countryCodeProvider Proveedor opcional del código de país (ISO 3166-1).
 * @param channelProvider Proveedor opcional del canal.
 * @param screenIdProvider Proveedor opcional del ID de la pantalla actual.
 */
@Suppress("unused")
class DefaultSessionProvider(
    private val sessionIdProvider: () -> String = "session_${System.currentTimeMillis()}".let { id -> { id } },
    private val adidProvider: () -> String? = { null },
    private val imProvider: () -> String? = { null },
    private val countryCodeProvider: () -> String? = { "MX" },
    private val channelProvider: () -> String? = { null },
    private val screenIdProvider: () -> String? = { null }
) : SessionProvider {

    /** ID universal de sesión */
    override val sessionId: String
        get() = sessionIdProvider()

    /** Advertising ID o null si no está disponible */
    override val adid: String?
        get() = adidProvider()

    // Volatile so a value set on one thread is seen by reads on another. When non-null, this
    // override wins over imProvider.
    @Volatile
    private var overrideIm: String? = null

    /** Internet Marketing ID o override manual (un valor vacío o en blanco quita el override) */
    override var im: String?
        get() = overrideIm ?: imProvider()
        set(value) {
            // An empty or blank value clears the override, so later reads fall back to
            // imProvider().
            overrideIm = if (value == null || value.isBlank()) null else value
        }

    /** Código de país (por defecto MX o el del sistema) */
    override val countryCode: String
        get() = countryCodeProvider()?.trim()?.uppercase().orEmpty().ifEmpty {
            // Fallback al país del locale del sistema
            Locale.getDefault().country?.trim()?.uppercase().orEmpty().ifEmpty { "MX" }
        }

    // Read from the provider on every access; nothing is cached.
    override val channel: String?
        get() = channelProvider()

    override val screenId: String?
        get() = screenIdProvider()


    // When set, this provider takes precedence over overrideLoggedIn.
    @Volatile
    private var loginStatusProvider: (() -> Boolean)? = null

    @Volatile
    private var overrideLoggedIn: Boolean? = null

    // Passing null removes the provider, so isUserLoggedIn falls back to overrideLoggedIn, then
    // false.
    override fun setLoggedIn(isLoggedInProvider: (() -> Boolean)?) {
        loginStatusProvider = isLoggedInProvider
    }

    // Order: provider result, then overrideLoggedIn, then false.
    override val isUserLoggedIn: Boolean
        get() = loginStatusProvider?.invoke() ?: (overrideLoggedIn ?: false)

    @Volatile
    private var currentScreenName: String? = null

    @Volatile
    private var currentScreenClass: String? = null


    override val screenName: String? get() = currentScreenName
    override val screenClass: String? get() = currentScreenClass

    // Each field is volatile on its own, so a concurrent reader may briefly see the new name with
    // the previous class. Null clears a value.
    override fun setScreenContext(screenName: String?, screenClass: String?) {
        currentScreenName = screenName
        currentScreenClass = screenClass
    }


    @Volatile
    private var currentSection: String? = null

    @Volatile
    private var currentSubsection: String? = null


    override val section: String? get() = currentSection
    override val subsection: String? get() = currentSubsection

    // Both values are overwritten together; passing null for one clears it.
    override fun setSectionContext(section: String?, subsection: String?) {
        currentSection = section
        currentSubsection = subsection
    }

}
