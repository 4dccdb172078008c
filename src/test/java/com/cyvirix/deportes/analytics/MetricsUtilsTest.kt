/*
 * Wires AnalyticsLocator to a Firebase instance and a Welredor tracker, then sends events through
 * MetricsUtils and reads what Firebase logged. Events can be sent on other threads, so sent polls
 * for them. Every screen name ends with a per-test tag, which keeps out events left by other
 * tests. The tests cover screen views, tab screens that send again only when their context
 * changes, and login and questions flows.
 */
package com.cyvirix.deportes.analytics

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import com.cyvirix.ui.ScreenActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.lannolor.azteca.analytics.core.AnalyticsLocator
import com.lannolor.azteca.analytics.core.buildAgent
import com.lannolor.azteca.analytics.core.session.DefaultSessionProvider
import com.welredor.android.Welredor
import java.time.Duration
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MetricsUtilsTest {

    /**
     * Supplies the activity that the tab-screen test sets its Compose content on.
     */
    @get:Rule val screen = ScreenActivity()

    private val app = RuntimeEnvironment.getApplication()
    private val firebase = FirebaseAnalytics.getInstance(app)
    private val welredor = Welredor(app, UUID.randomUUID(), UUID.randomUUID())
    /**
     * Each test instance gets its own tag, so filtering on it ignores earlier tests' events in the
     * shared logged-events list.
     */
    private val tag = UUID.randomUUID().toString()

    /**
     * Each test instance rebuilds the agent with sendDelayMs 0 and marks the locator ready before
     * MetricsUtils uses it.
     */
    init {
        AnalyticsLocator.sessionProvider = DefaultSessionProvider()
        AnalyticsLocator.agent = buildAgent(firebase, AnalyticsLocator.sessionProvider, sendDelayMs = 0L, welredor = welredor)
        AnalyticsLocator.ready = true
        MetricsUtils.initFirebase(firebase)
    }

    /**
     * Waits up to 60 s for count tagged events. It then sleeps another 100 ms, so any extra event
     * also shows up and breaks a single() call or a list comparison.
     */
    private fun sent(count: Int): List<FirebaseAnalytics.LoggedEvent> {
        val end = System.currentTimeMillis() + 60_000
        fun mine() = firebase.loggedEvents.filter { it.params.getString("screen_name")!!.endsWith(tag) }
        while (mine().size < count && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(100)
        return mine()
    }

    @Test
    fun screenViewReachesFirebaseAndWelredorUnderTheFirebaseScreenName() {
        MetricsUtils.trackScreenView(
            MetricsContentContext(screenName = "Inicio", section = "futbol", firebaseScreen = "home-$tag",
                program = "Hoy Deportes", isRestricted = RestrictedType.OPTIONAL)
        )
        val event = sent(1).single()
        assertEquals("screen_view", event.name)
        // "Hoy Deportes" is expected as "hoy-deportes", and RestrictedType.OPTIONAL as "optional".
        assertEquals("hoy-deportes", event.params.getString("program"))
        assertEquals("optional", event.params.getString("isRestricted"))
        assertEquals("Azteca Deportes", event.params.getString("channel"))
        assertEquals("futbol", event.params.getString("section"))
        val tracked = welredor.eventTracker().trackedEvents.single()
        assertEquals("screen_view", tracked.name)
        // Welredor is sent the firebaseScreen value as screen_name, not the screenName value.
        assertEquals("home-$tag", tracked.properties.values["screen_name"])
    }

    @Test
    fun tabScreenSendsOneScreenViewPerDistinctContext() {
        val context = mutableStateOf(MetricsContentContext(screenName = "inicio-$tag", section = "home"))
        val activity = screen.activity
        activity.setContent { MetricsUtils.TrackTabScreen(context.value) }
        shadowOf(Looper.getMainLooper()).idle()
        // An equal copy of the context is expected to send no second event.
        context.value = context.value.copy()
        shadowOf(Looper.getMainLooper()).idle()
        // A distinct context sends one more event, so "home" and then "futbol" make up the two
        // expected.
        context.value = context.value.copy(screenName = "futbol-$tag", section = "futbol")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("home", "futbol"), sent(2).map { it.params.getString("section") })
    }

    @Test
    fun loginBannerIsFollowedByOneTerminalEventWithTheBannerContext() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        MetricsUtils.trackLoginBanner(isMandatory = false, isModal = true, screenName = "perfil-$tag", section = "perfil")
        MetricsUtils.trackLoginSuccess("googleAndroid", isNewUser = true)
        // The two login flows are separated by real time and by looper time before the second
        // banner is sent.
        Thread.sleep(1_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        MetricsUtils.trackLoginBanner(isMandatory = true, screenName = "video-$tag", isRestricted = "1")
        MetricsUtils.trackLoginError("correo")
        // A cancel after the error adds no event, so four events are expected in total.
        MetricsUtils.trackLoginCancel()

        val events = sent(4)
        assertEquals(listOf("login_banner", "login_success", "login_banner", "login_error"), events.map { it.name })
        assertEquals(listOf("modal", "modal", "full", "full"), events.map { it.params.getString("login_banner_type") })
        // The success event carries the screen and section from the banner sent before it.
        assertEquals("perfil-$tag", events[1].params.getString("screen_name"))
        assertEquals("perfil", events[1].params.getString("section"))
        // "googleAndroid" is expected as "Google", and "correo" below as "Correo".
        assertEquals("Google", events[1].params.getString("login_source"))
        assertEquals("true", events[1].params.getString("new_user"))
        assertEquals("Correo", events[3].params.getString("login_source"))
        // isRestricted "1" is expected as "not optional".
        assertEquals("not optional", events[3].params.getString("isRestricted"))
    }

    @Test
    fun questionsDialogEventsReplayTheShownFormOnce() {
        MetricsUtils.trackQuestionsShow(screenName = "preguntas-$tag", section = "futbol", formTitle = "Encuesta",
            formId = "f-1", questionCount = 3)
        MetricsUtils.trackQuestionsSend()
        MetricsUtils.trackQuestionsClose()

        // The events are read right away without polling, so these three are expected to be logged
        // before the calls return.
        val events = firebase.loggedEvents.takeLast(3)
        assertEquals(listOf("pd_show", "pd_send", "pd_close"), events.map { it.name })
        assertEquals("f-1", events[1].params.getString("form_id"))
        assertEquals("3", events[1].params.getString("question_count"))
        // The program is expected to come from the section value "futbol".
        assertEquals("futbol", events[1].params.getString("program"))
        assertEquals("anonymous", events[1].params.getString("login_status"))
        // The close event carries an empty screen name and a form_id of "not-set", while the send
        // event repeats the form that was shown.
        assertEquals("", events[2].params.getString("screen_name"))
        assertEquals("not-set", events[2].params.getString("form_id"))
    }
}
