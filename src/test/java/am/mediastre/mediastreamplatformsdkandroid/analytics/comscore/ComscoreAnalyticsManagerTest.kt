/*
 * Checks that the manager, once initialized from a measurement URL, tags playback events with that
 * URL's query parameters and the session's metadata, and that it tags nothing when disabled or
 * when the URL lacks c2. Analytics.dispatched is a static list that outlives each test, so every
 * test clears it first. Events are then read back from it in the order they were dispatched.
 */
package am.mediastre.mediastreamplatformsdkandroid.analytics.comscore

import am.mediastre.mediastreamplatformsdkandroid.model.config.Comscore
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import com.comscore.Analytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ComscoreAnalyticsManagerTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun playbackIsTaggedWithTheParametersOfTheMeasurementUrl() {
        Analytics.dispatched.clear()
        val comscore = ComscoreAnalyticsManager(context)
        // The query of this URL supplies c1, c2, ns_ap_an and ns_st_pr, and the assertion below
        // expects each of them copied unchanged.
        comscore.initialize(Comscore(true, "http://127.0.0.1/p?c1=2&c2=6035&ns_ap_an=Deportes&ns_st_pr=Liga"), null, null)

        comscore.notifyPlaybackSessionCreated(ConfigMain(title = "Partido"), hashMapOf("c3" to "futbol"), "v1", "Live", 0L)
        comscore.notifyPlay(0L)
        // A second notifyPlay while already playing adds no event: the assertion below expects
        // exactly one "play" before the "pause".
        comscore.notifyPlay(1_000L)
        comscore.notifyPause(2_000L)
        comscore.release()

        assertEquals(listOf("play", "pause"), Analytics.dispatched.map { it["ns_st_ev"] })
        val play = Analytics.dispatched.first()
        // The type "Live" arrives as "live", the content id "v1" as ns_st_ci, and c3 comes from
        // the map passed at session creation. Five keys are excluded: the event name, which is
        // checked above, and four whose values the test does not pin.
        assertEquals(mapOf("c1" to "2", "c2" to "6035", "ns_ap_an" to "Deportes", "ns_st_ci" to "v1", "ns_st_ty" to "live",
            "ns_st_ct" to "vc13", "ns_st_pr" to "Liga", "ns_st_mp" to "Mediastream/MobilePlayer", "c3" to "futbol"),
            play.filterKeys { it !in setOf("ns_st_ev", "ns_st_id", "ns_st_rt", "ns_st_mv", "ns_st_pn") })
    }

    @Test
    fun withoutPublisherOrWhenDisabledNothingIsTagged() {
        Analytics.dispatched.clear()
        // The first config is disabled but has c2; the second is enabled but its URL has c1 and no
        // c2. Each must leave the manager not ready.
        listOf(Comscore(false, "http://127.0.0.1/p?c2=6035"), Comscore(true, "http://127.0.0.1/p?c1=2")).forEach { config ->
            val comscore = ComscoreAnalyticsManager(context)
            comscore.initialize(config, null, null)
            comscore.notifyPlaybackSessionCreated(contentId = "v1")
            comscore.notifyPlay(0L)
            assertFalse(comscore.isReady())
        }
        // Checked once after the loop, so neither of the two managers may have dispatched
        // anything.
        assertEquals(emptyList<Map<String, String>>(), Analytics.dispatched)
    }
}
