/*
 * Covers the playback metrics collector of a player that plays a served clip as platform content.
 * One test reads the events a ping sends to the backend. The other holds a send open to show that
 * events added in the meantime stay queued. Both set the media info IDs and a config with content
 * and account IDs before playback, so that the events carry them.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.lannolor.aztecavideo.mediastream.LocalBackend
import com.lannolor.aztecavideo.mediastream.awaitMain
import com.lannolor.aztecavideo.mediastream.heldPing
import com.lannolor.aztecavideo.mediastream.pingedEvents
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class MediastreamPlayerCollectorTest {

    private val media = LocalBackend().apply { clip("/clip.wav") }.start()
    private val backend = BackendStandIn().start()
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private var player: MediastreamPlayer? = null

    /** The player (with its collector's timer) and its activity go with the test. */
    @After
    fun release() {
        player?.releasePlayer()
        // Idling the main looper after the activity is destroyed runs any callbacks that the
        // teardown posted, before the servers stop.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        // Clears the metrics endpoint that the first test sets.
        System.clearProperty("mediastream.metrics_url")
        media.stop()
        backend.stop()
    }

    /** Plays the clip as content of the platform, which (having no local source) is tracked; gives its collector. */
    private fun playingPlatformContent(): MediastreamPlayerCollector {
        val activity = controller.get()
        val player = MediastreamPlayer(activity, activity, null, MediastreamPlayerConfig(src = media.url("/clip.wav")), FrameLayout(activity))
        this.player = player
        player.mediaInfo = ConfigMain(MDSTRMPID = "pb-1", MDSTRMSID = "s-1", MDSTRMUID = "u-1")
        // These IDs, together with the ones in mediaInfo, are what each pinged event must carry as
        // account, content and playback id.
        player.collector!!.setNewConfig(MediastreamPlayerConfig(id = "c-1", accountID = "acc-1"), null)
        // Waits on the main thread until the clip is actually playing, so events such as play are
        // already queued.
        awaitMain { player.isPlaying }
        return player.collector!!
    }

    @Test
    fun thePingSendsTheQueuedPlaybackEventsOfThePlatformContent() {
        System.setProperty("mediastream.metrics_url", "${backend.base}/inbound/v1/event/register/")
        val collector = playingPlatformContent()
        val events = pingedEvents(backend, { collector.eventsJsonArray }, collector::track)
        val names = events.map { it.getString("name") }
        assertEquals(listOf("player_loaded", "play"), names.take(2)) // buffering between chunks may follow
        assertEquals("playing", names.last())
        // All events must share the single triple acc-1/c-1/pb-1.
        assertEquals(setOf("acc-1/c-1/pb-1"), events.map { "${it.getString("account_id")}/${it.getString("content_id")}/${it.getJSONObject("data").getString("playback_id")}" }.toSet())
    }

    @Test
    fun eventsQueuedWhileASendIsInFlightStayForTheNextPing() {
        val collector = playingPlatformContent()
        // Points the collector's send host at the media server, so heldPing can hold that request
        // open.
        collector.TRACK_HOST = media.url("/metrics")

        // The seek added while the first send is held must not be in that send; it must be the
        // last event still queued.
        val (sent, queued) = heldPing(media, { collector.eventsJsonArray }, collector::track) { collector.addSeekEvent(1_000L, 0L) }
        assertEquals("player_loaded", sent.first())
        assertEquals("seek", queued.last())
    }
}
