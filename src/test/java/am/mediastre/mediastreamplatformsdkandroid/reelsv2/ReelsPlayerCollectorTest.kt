/*
 * Exercises the reels collector against a real ExoPlayer. The first test plays a clip served by
 * LocalBackend until the player is playing, records load and play, and reads back the events
 * posted to BackendStandIn. The second test points the metrics URL at the media server and checks
 * that an event added while a send is held goes into the next batch. Each test stores its
 * collector in the field, so release() can free it before the player. release() then clears the
 * metrics_url property and stops both servers.
 */
package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import com.lannolor.aztecavideo.mediastream.LocalBackend
import com.lannolor.aztecavideo.mediastream.awaitMain
import com.lannolor.aztecavideo.mediastream.heldPing
import com.lannolor.aztecavideo.mediastream.pingedEvents
import com.lannolor.aztecavideo.mediastream.sendReelsMetricsTo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class ReelsPlayerCollectorTest {

    private val media = LocalBackend().apply { clip("/reel.wav") }.start()
    private val backend = BackendStandIn().start()
    private val context = RuntimeEnvironment.getApplication()
    private val player = ExoPlayer.Builder(context).build()
    /**
     * Nullable, so release() works even when a test fails before building its collector.
     */
    private var collector: ReelsPlayerCollector? = null

    @After
    fun release() {
        // The collector is released before the player it was built on.
        collector?.release()
        player.release()
        System.clearProperty("mediastream.metrics_url")
        media.stop()
        backend.stop()
    }

    @Test
    fun aPlayingReelsViewIsSentToTheMetricsServer() {
        sendReelsMetricsTo(backend, context)
        val collector = ReelsPlayerCollector(
            player, context, "pb-1", "s-1", "u-1", "acc-1", "reel-1",
            MediastreamPlayerConfig.Environment.PRODUCTION, DefaultBandwidthMeter.getSingletonInstance(context)
        ).also { collector = it }
        player.setMediaItem(MediaItem.fromUri(media.url("/reel.wav")))
        player.prepare()
        player.play()
        // Waits until the player is actually playing, so the position passed to addPlayEvent below
        // is read from a started player.
        awaitMain { player.isPlaying }
        // What the reel's holder records on the first play of its content.
        collector.addPlayerLoadEvent(120L)
        collector.addPlayEvent(player.currentPosition)

        // Events are read through the collector's queued JSON array, and track is the action that
        // sends them.
        val events = pingedEvents(backend, { collector.eventsJsonArray }, collector::track)
        // Only "player_loaded" and "play" are added by the test; "playing" is not, so it comes
        // from the collector while it watches the player.
        assertEquals(listOf("player_loaded", "play", "playing"), events.map { it.getString("name") })
        // Each event's ids are joined as account/content/playback/session/unique. A one-element
        // set means all three events carry the same ids passed to the constructor.
        assertEquals(setOf("acc-1/reel-1/pb-1/s-1/u-1"), events.map { e ->
            e.getJSONObject("data").let { "${e.getString("account_id")}/${e.getString("content_id")}/${it.getString("playback_id")}/${it.getString("session_id")}/${it.getString("unique_id")}" }
        }.toSet())
    }

    @Test
    fun eventsAddedWhileASendIsInFlightStayQueuedForTheNextPing() {
        sendReelsMetricsTo(backend, context)
        // Set after sendReelsMetricsTo, so the collector's metrics go to /metrics on the media
        // server, the same server handed to heldPing below.
        System.setProperty("mediastream.metrics_url", media.url("/metrics"))
        val collector = ReelsPlayerCollector(
            player, context, "pb-1", "s-1", "u-1", "acc-1", "reel-1",
            MediastreamPlayerConfig.Environment.PRODUCTION, DefaultBandwidthMeter.getSingletonInstance(context)
        ).also { collector = it }
        collector.addPlayerLoadEvent(120L)

        // The lambda adds "play" while the send of "player_loaded" is under way. "play" must not
        // join that batch; it stays in the queue.
        val (sent, queued) = heldPing(media, { collector.eventsJsonArray }, collector::track) { collector.addPlayEvent(0L) }
        assertEquals(listOf("player_loaded"), sent)
        assertEquals(listOf("play"), queued)
    }
}
