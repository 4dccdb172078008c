package com.lannolor.azteca.analytics.core

import com.google.firebase.analytics.FirebaseAnalytics
import com.lannolor.azteca.analytics.core.agent.AsyncEventAgent
import com.lannolor.azteca.analytics.core.middleware.ActiveLiveGuard
import com.lannolor.azteca.analytics.core.middleware.Deduper
import com.lannolor.azteca.analytics.core.middleware.DefaultFieldsInjector
import com.lannolor.azteca.analytics.core.middleware.FirebaseRouter
import com.lannolor.azteca.analytics.core.middleware.IsRestrictedNormalizer
import com.lannolor.azteca.analytics.core.middleware.LiveWatchCountPolicy
import com.lannolor.azteca.analytics.core.middleware.Middleware
import com.lannolor.azteca.analytics.core.middleware.Normalizer
import com.lannolor.azteca.analytics.core.middleware.OrderValidator
import com.lannolor.azteca.analytics.core.middleware.WelredorRouter
import com.lannolor.azteca.analytics.core.middleware.ProgressPolicy
import com.lannolor.azteca.analytics.core.middleware.RequiredFieldsValidator
import com.lannolor.azteca.analytics.core.middleware.WhitelistEnforcer
import com.lannolor.azteca.analytics.core.session.DefaultSessionProvider
import com.lannolor.azteca.analytics.core.session.SessionProvider
import com.lannolor.azteca.analytics.core.state.PlaybackState
import com.welredor.android.Welredor

/**
 * Factory function to build a configured [AsyncEventAgent] with the full middleware pipeline.
 *
 * **Pipeline Order:**
 * 1. DefaultFieldsInjector
 * 2. Normalizer
 * 3. IsRestrictedNormalizer
 * 4. WhitelistEnforcer
 * 5. RequiredFieldsValidator
 * 6. OrderValidator
 * 7. ActiveLiveGuard
 * 8. ProgressPolicy
 * 9. LiveWatchCountPolicy
 * 10. Deduper
 * 11. FirebaseRouter - Routes to Firebase Analytics
 * 12. WelredorRouter - Routes to Welredor (if provided)
 *
 * @param firebaseAnalytics Firebase Analytics instance for event routing
 * @param sessionProvider Session and identity provider
 * @param sendDelayMs Base delay applied after processing each event (default 2000ms)
 * @param state Playback state shared by the stateful middlewares
 * @param welredor Optional Welredor instance for event routing
 * @return Configured AsyncEventAgent ready to emit events
 */
fun buildAgent(
    firebaseAnalytics: FirebaseAnalytics,
    sessionProvider: SessionProvider = DefaultSessionProvider(),
    sendDelayMs: Long = 2000L,
    state: PlaybackState = PlaybackState(),
    welredor: Welredor? = null
): AsyncEventAgent {
    // The list order is the processing order. Each middleware receives the previous one's output,
    // and the agent stops at the first null, so anything listed before FirebaseRouter can keep an
    // event from being sent. OrderValidator and ProgressPolicy are given the same state object, so
    // both read and write one shared PlaybackState.
    val pipeline = mutableListOf<Middleware>(
        DefaultFieldsInjector(sessionProvider),
        Normalizer(),
        IsRestrictedNormalizer(),
        WhitelistEnforcer(),
        RequiredFieldsValidator(),
        OrderValidator(state),
        ActiveLiveGuard(),
        ProgressPolicy(state),
        LiveWatchCountPolicy(),
        Deduper(),
        FirebaseRouter(firebaseAnalytics)
    )

    // Add WelredorRouter if Welredor instance is provided
    welredor?.let {
        // Appended after FirebaseRouter, so Welredor only sees an event that FirebaseRouter
        // passed on. Without a Welredor instance the chain ends at Firebase.
        pipeline.add(WelredorRouter(it))
    }
    
    // sendDelayMs becomes the agent's base pause after every event. This default of 2000 overrides
    // the agent's own default of 1000.
    return AsyncEventAgent(pipeline, sendDelayMs)
}
