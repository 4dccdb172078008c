package com.cyvirix.deportes

import com.lannolor.azteca.analytics.core.AnalyticsLocator
import com.lannolor.azteca.analytics.core.session.DefaultSessionProvider
import com.cyvirix.deportes.analytics_core.AnalyticsCoreHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.milliseconds

/**
 * Waits up to 5 seconds for the analytics SDK to become ready and then
 * configures the login callbacks on its [DefaultSessionProvider].
 *
 * If the SDK is still not ready after the timeout, nothing is configured.
 */
suspend fun setupAnalyticsLogin() {
    // withTimeoutOrNull returns null on timeout instead of throwing, so execution always continues
    // to the readiness check below.
    withTimeoutOrNull(5000.milliseconds) {
        while (!AnalyticsLocator.ready) { delay(50) }
    }

    if (AnalyticsLocator.ready.not()) {
        return
    }

    // Only a DefaultSessionProvider gets login callbacks; any other provider type, or null, is
    // skipped silently.
    val sessionProvider = AnalyticsLocator.sessionProvider as? DefaultSessionProvider
    sessionProvider?.let {
        AnalyticsCoreHelper.setupLoginCallbacks(it)
    }
}
