/*
 * Sends events through the agent made by buildAgent and checks what reaches a Robolectric
 * FirebaseAnalytics instance and a Welredor tracker. Each test instance makes a random session
 * string and puts it into screen names and session ids, so its events can be told apart from any
 * others in the same Firebase log or audit sink. Delivery happens off the test thread, so each
 * test polls with waitFor before it asserts. The three tests cover value mapping for screen views,
 * validation and duplicate dropping for login events, and the stages recorded by AuditTrail.
 */
package com.lannolor.azteca.analytics.core

import com.google.firebase.analytics.FirebaseAnalytics
import com.lannolor.azteca.analytics.core.analytics.AnalyticsManager
import com.lannolor.azteca.analytics.core.audit.AuditStage
import com.lannolor.azteca.analytics.core.audit.AuditTrail
import com.lannolor.azteca.analytics.core.audit.MemoryAuditSink
import com.lannolor.azteca.analytics.core.model.events.login.LoginBannerEvent
import com.lannolor.azteca.analytics.core.model.events.login.LoginSuccessEvent
import com.lannolor.azteca.analytics.core.session.DefaultSessionProvider
import com.welredor.android.Welredor
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsPipelineTest {

    private val app = RuntimeEnvironment.getApplication()
    private val firebase = FirebaseAnalytics.getInstance(app)
    private val welredor = Welredor(app, UUID.randomUUID(), UUID.randomUUID())
    private val session = "s-${UUID.randomUUID()}"
    private val sessionProvider = DefaultSessionProvider(sessionIdProvider = { session })
    /**
     * sendDelayMs = 0 removes the agent's send delay, so the waits below end as soon as the
     * pipeline has delivered.
     */
    private val agent = buildAgent(firebase, sessionProvider, sendDelayMs = 0L, welredor = welredor)

    /**
     * Keeps only logged events that carry a screen_name parameter; the tests then narrow these to
     * names ending in this session.
     */
    private fun firebaseEvents() = firebase.loggedEvents.filter { it.params.getString("screen_name") != null }

    /**
     * Polls every 20 ms for up to 60 s and returns quietly on timeout, which leaves the assertions
     * after it to fail.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun screenViewPassesTheChainAndReachesFirebaseAndWelredor() {
        sessionProvider.setLoggedIn { true }
        AnalyticsManager(agent, sessionProvider).trackScreenView(
            screenName = "home-$session", screenClass = "Home", section = "futbol",
            program = "Hoy Deportes", isRestricted = "2"
        )
        // Waits on the Welredor tracker only; the Firebase lookup below then expects the same
        // screen view to be logged already.
        waitFor { welredor.eventTracker().trackedEvents.isNotEmpty() }

        // last() with the session-specific name picks this call's screen view even when other
        // events share the Firebase log.
        val fa = firebaseEvents().last { it.params.getString("screen_name") == "home-$session" }
        assertEquals("screen_view", fa.name)
        // The pipeline rewrites values on the way. "Hoy Deportes" becomes "hoy-deportes",
        // isRestricted "2" becomes "optional", the logged-in lambda gives "connected", and a field
        // that was never given, such as video_id, is sent as "not-set".
        assertEquals("hoy-deportes", fa.params.getString("program"))
        assertEquals("optional", fa.params.getString("isRestricted"))
        assertEquals("connected", fa.params.getString("login_status"))
        assertEquals("MX", fa.params.getString("country_code"))
        assertEquals("not-set", fa.params.getString("video_id"))

        val wr = welredor.eventTracker().trackedEvents.single()
        assertEquals("screen_view", wr.name)
        assertEquals("home-$session", wr.properties.values["screen_name"])
        assertEquals("futbol", wr.properties.values["section"])
        // A field that trackScreenView never received is left out of the Welredor properties, so
        // it is not sent with a placeholder value.
        assertEquals(null, wr.properties.values["video_title"])
    }

    @Test
    fun loginEventsAreValidatedAndRepeatsOfOneScreenDropped() {
        agent.emit(LoginBannerEvent("inline", 1_000L, session))   // invalid banner type: dropped
        agent.emit(LoginSuccessEvent("modal", "google", "true", 2_000L, session)) // source case: dropped
        // Only this event is valid: the source is "Google", and the explicit screen name ends in
        // the session so firebaseEvents finds it.
        agent.emit(LoginSuccessEvent("modal", "Google", "false", 3_000L, session, _screenName = "perfil-$session"))
        // Two identical screen views in a row; only one of them may reach Firebase.
        repeat(2) { AnalyticsManager(agent, sessionProvider).trackScreenView("dup-$session", "Dup") }
        // Waits for two matching events and then sleeps 200 ms, so that any extra event forwarded
        // by mistake has time to appear before the list is read.
        waitFor { firebaseEvents().count { it.params.getString("screen_name")!!.endsWith(session) } >= 2 }
        Thread.sleep(200)

        val sent = firebaseEvents().filter { it.params.getString("screen_name")!!.endsWith(session) }
        assertEquals(listOf("login_success", "screen_view"), sent.map { it.name })
        assertEquals("Google", sent[0].params.getString("login_source"))
        assertEquals("false", sent[0].params.getString("new_user"))
        // setLoggedIn is never called on this test instance's provider, so the login status comes
        // out as "anonymous".
        assertEquals("anonymous", sent[0].params.getString("login_status"))
        // Welredor only receives screen and video events
        assertEquals(listOf("screen_view"), welredor.eventTracker().trackedEvents.map { it.name })
    }

    @Test
    fun auditTrailRecordsEachStageWhenEnabled() {
        val sink = MemoryAuditSink()
        // AuditTrail is global: the sink and the flag are set only for this block and are undone
        // in finally, so other tests run without auditing.
        AuditTrail.registerSink(sink)
        AuditTrail.enabled = true
        try {
            agent.emit(LoginBannerEvent("full", 1_000L, session))
            waitFor { sink.snapshot().any { it.stage == AuditStage.PIPELINE_PASS } }
        } finally {
            AuditTrail.enabled = false
            AuditTrail.unregisterSink(sink)
        }
        // Filters by session because the sink may also hold entries for events that do not belong
        // to this test.
        val stages = sink.snapshot().filter { it.sessionId == session }.map { it.stage }
        assertEquals(AuditStage.ENQUEUE, stages.first())
        assertEquals(AuditStage.PIPELINE_PASS, stages.last())
        assertTrue(AuditStage.MIDDLEWARE_TRANSFORM !in stages)
        // The single valid banner event enters middleware 12 times, and no middleware reports a
        // transform for it.
        assertEquals(12, stages.count { it == AuditStage.MIDDLEWARE_IN })
    }
}
