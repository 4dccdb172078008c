package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import android.app.Activity
import android.widget.FrameLayout
import com.lannolor.aztecavideo.mediastream.LocalBackend
import com.lannolor.aztecavideo.mediastream.awaitMain
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class MediastreamPlayerCollectorTest {

    private val media = LocalBackend().apply { clip("/clip.wav") }.start()
    private val backend = BackendStandIn().start()

    @After
    fun stopServers() {
        System.clearProperty("mediastream.metrics_url")
        media.stop()
        backend.stop()
    }

    @Test
    fun thePingSendsTheQueuedPlaybackEventsOfThePlatformContent() {
        System.setProperty("mediastream.metrics_url", "${backend.base}/inbound/v1/event/register/")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val player = MediastreamPlayer(activity, activity, null, MediastreamPlayerConfig(src = media.url("/clip.wav")), FrameLayout(activity))
        player.mediaInfo = ConfigMain(MDSTRMPID = "pb-1", MDSTRMSID = "s-1", MDSTRMUID = "u-1")
        // Content of the platform (no local source) is tracked.
        player.collector!!.setNewConfig(MediastreamPlayerConfig(id = "c-1", accountID = "acc-1"), null)

        awaitMain { player.isPlaying }
        player.collector!!.track() // what the collector's 20 s ping runs
        awaitMain { backend.received.isNotEmpty() }

        val sent = backend.received.single()
        assertEquals("POST /inbound/v1/event/register/", "${sent.method} ${sent.path}")
        val events = JSONObject(sent.body).getJSONArray("data").let { a -> List(a.length()) { a.getJSONObject(it) } }
        val names = events.map { it.getString("name") }
        assertEquals(listOf("player_loaded", "play"), names.take(2)) // buffering between chunks may follow
        assertEquals("playing", names.last())
        assertEquals(setOf("acc-1/c-1/pb-1"), events.map { "${it.getString("account_id")}/${it.getString("content_id")}/${it.getJSONObject("data").getString("playback_id")}" }.toSet())
        player.releasePlayer()
    }
}
