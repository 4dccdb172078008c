package com.lannolor.azteca.analytics.core

import com.lannolor.azteca.analytics.core.agent.AsyncEventAgent
import com.lannolor.azteca.analytics.core.session.SessionProvider

/**
 * Service locator for global analytics state.
 *
 * Provides singleton access to the analytics agent, session provider, and configuration.
 *
 * **Usage:**
 * ```
 * // Initialize once
 * AnalyticsLocator.agent = buildAgent(...)
 * AnalyticsLocator.sessionProvider = DefaultSessionProvider()
 * AnalyticsLocator.ready = true
 *
 * // Use elsewhere
 * AnalyticsLocator.agent.emit(event)
 * ```
 */
object AnalyticsLocator {
    /** The active analytics agent for emitting events. Must be set before use. */
    @JvmStatic
    lateinit var agent: AsyncEventAgent

    /**
     * Backing value of the session provider.
     * Only the first assignment is kept.
     */
    @Volatile
    private var _sessionProvider: SessionProvider? = null

    /**
     * The session provider for superUUID and sessionId.
     * Can only be set once. Throws if accessed before initialization.
     */
    @JvmStatic
    var sessionProvider: SessionProvider
        /**
         * Gets the session provider.
         * @throws IllegalStateException if not yet initialized
         */
        get() = _sessionProvider
            ?: throw IllegalStateException("SessionProvider not initialized")
        /**
         * Sets the session provider if none is set yet.
         * Silently ignores subsequent attempts to prevent accidental overwrites.
         */
        set(value) {
            // First assignment wins. Any later assignment is ignored without error, so the
            // provider cannot be replaced through this setter.
            if (_sessionProvider == null) {
                // Until this runs, reading sessionProvider throws. Code that reads it must run
                // after initialization.
                _sessionProvider = value
            }
        }

    /**
     * Initialization flag.
     */
    @Volatile
    @JvmStatic
    var ready: Boolean = false

    /**
     * Live time bucket size in minutes.
     * Default is 30 minutes.
     */
    @Volatile
    @JvmStatic
    var liveBucketMinutes: Int = 30

}
