/*
 * Checks two things about a DAI stream. Resolving it from media info must rewrite the URL to the
 * platform's DAI path while keeping the source's token. Media events fed to the DAI controller
 * must then yield the ad's click-through URL from the backend's metadata.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.app.Activity
import android.widget.FrameLayout
import com.lannolor.aztecavideo.mediastream.LocalBackend
import com.lannolor.aztecavideo.mediastream.awaitMain
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class MediastreamDAIControllerTest {

    private val media = LocalBackend().apply { clip("/clip.wav") }.start()
    private val backend = BackendStandIn().start()

    @After
    fun stopServers() {
        // The DAI endpoint is read from a system property, so it is cleared here to keep it out of
        // other tests.
        System.clearProperty("mediastream.dai_url")
        media.stop()
        backend.stop()
    }

    @Test
    fun theDaiStreamPlaysFromTheMediastreamHostAndItsMetadataGivesTheAdClickThrough() {
        System.setProperty("mediastream.dai_url", backend.base)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val config = MediastreamPlayerConfig(id = "live-1", src = media.url("/clip.wav?token=t1"))
        val player = MediastreamPlayer(activity, activity, null, config, FrameLayout(activity))
        val info = MediastreamPlayer.MediaInfoConfig(url = config.src, google_dai_assetKey = "asset-1")

        runBlocking { player.resolveGoogleDaiFromMediaInfoConfig(info, config) }

        // The token query of the source, t1, is carried over onto the resolved master playlist
        // next to the live id and the asset key.
        assertEquals("https://mdstrm.com/live-stream-gdai/live-1/linear/hls/pa/event/asset-1/stream/stream-1/master.m3u8?token=t1", info.url)
        val dai = player.daiController!!
        // The stream keeps sending the ad's media event while it plays.
        awaitMain {
            dai.addMediaEventToQueue(JSONObject().put("mediaId", "google_1").put("timestamp", 0))
            // This is retried on the main thread until the controller has matched an event to
            // metadata and holds a non-empty click-through.
            dai.getClickthroughUrl().isNotEmpty()
        }
        assertEquals("https://anunciante.example/oferta", dai.getClickthroughUrl())
        player.releasePlayer()
    }
}
