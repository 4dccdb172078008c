/*
 * Drives the whole reels feed inside a real activity. openReels resets the shared preferences and
 * points the embed host at BackendStandIn. It builds a MediastreamPlayer whose callbacks are all
 * recorded by name, activates reels on a fresh container, and returns the ViewPager2 that
 * activation put there. The page helpers reach through the pager's inner RecyclerView to the bound
 * page, title and player at an adapter position, and they return null for a position that isn't
 * bound. The tests cover ad slots placed between reels, slots dropped when the tag serves no ad,
 * and pausing while offline. After each test, stop() releases the player, clears both properties
 * and stops the backend.
 */
package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayer
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerCallback
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.R
import am.mediastre.mediastreamplatformsdkandroid.activateReels
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import android.net.ConnectivityManager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.cyvirix.ui.ScreenActivity
import com.lannolor.aztecavideo.mediastream.awaitMain
import com.lannolor.aztecavideo.mediastream.sendReelsMetricsTo
import java.lang.reflect.Proxy
import java.util.Collections
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class ReelsV2HandlerTest {

    private val backend = BackendStandIn().start()
    @get:Rule
    val screen = ScreenActivity()
    private val activity get() = screen.activity
    private lateinit var container: FrameLayout
    /**
     * Synchronized, so names added by the callback proxy and the reads in assertions don't race.
     */
    private val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private lateinit var player: MediastreamPlayer

    @After
    fun stop() {
        player.releasePlayer()
        System.clearProperty("mediastream.embed_host")
        System.clearProperty("mediastream.metrics_url")
        backend.stop()
    }

    /** The player's reels feed for player-1 of the stand-in, opened on reel-1 with [ads] between reels. */
    private fun openReels(ads: ConfigMain.Ads): ViewPager2 {
        // The preferences live as long as the process: each feed here starts unmuted with its texts shown.
        ReelsPreferencesManager.getInstance(activity).apply { isMuted = false; isMetadataVisible = true }
        // The embed host must be set before the player is built and reels are activated.
        System.setProperty("mediastream.embed_host", backend.base)
        container = FrameLayout(activity).also { activity.setContentView(it) }
        val clip = "${backend.base}/media/reel.wav"
        player = MediastreamPlayer(activity, activity, null, MediastreamPlayerConfig(id = "reel-1", src = clip, playerId = "player-1"), FrameLayout(activity))
        // The proxy implements every method of MediastreamPlayerCallback and records each call's
        // name. Its handler returns null, which only suits methods that return void or an object.
        player.addPlayerCallback(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MediastreamPlayerCallback::class.java)) { _, method, _ ->
            events += method.name
            null
        } as MediastreamPlayerCallback)
        val first = ConfigMain(
            title = "Reel uno", srcList = mapOf("mp4" to clip), tags = listOf("liga"),
            player = ConfigMain.Player(base_color = "#00A651", reels = ConfigMain.Reels(preload = 2, keepInMemory = 1, ads = ads))
        )
        // activateReels is a suspend function, so it runs blocking on the test thread.
        runBlocking { player.activateReels(first, container) }
        return container.findViewById(R.id.viewPager)
    }

    /**
     * ViewPager2 keeps a RecyclerView as its first child. findViewHolderForAdapterPosition gives
     * null for a position that isn't bound, and the helpers below pass that null on.
     */
    private fun ViewPager2.page(position: Int): View? =
        (getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)?.itemView

    private fun ViewPager2.titleAt(position: Int) = page(position)?.findViewById<TextView>(R.id.reels_title)?.text?.toString()

    private fun ViewPager2.playerAt(position: Int) =
        page(position)?.findViewById<androidx.media3.ui.PlayerView>(R.id.player_view)?.player

    @Test
    fun theFeedPlaysTheReelsOfTheListWithAnAdBetweenThemAndSharesMuteAndClose() {
        sendReelsMetricsTo(backend, activity)
        val pager = openReels(ConfigMain.Ads(adTagUrl = "${backend.base}/ads/reels.xml", interval = 1))

        awaitMain { pager.playerAt(0)?.isPlaying == true }
        assertEquals("Reel uno", pager.titleAt(0))
        // The list adds an ad slot, then reel-2, another slot and reel-3.
        awaitMain { pager.adapter?.itemCount == 5 }
        // With interval 1 there is a slot after each of the first two reels: 3 reels plus 2 slots
        // make 5 items.
        assertEquals(5, pager.adapter?.itemCount)

        // The slot after reel-1 plays its ad break, then moves on to reel-2 by itself.
        pager.currentItem = 1
        // The test only moves to slot 1. The wait holds until the pager has moved on to 2 by
        // itself and that reel is playing.
        awaitMain { pager.currentItem == 2 && pager.playerAt(2)?.isPlaying == true }
        assertEquals(2, pager.currentItem)
        assertEquals("Gol de media cancha", pager.titleAt(2))
        assertTrue("onAdEvents" in events)

        // The texts button hides the reel's texts, mute silences it; a tap pauses the shown one and sends its view; close goes to the host.
        pager.page(2)!!.findViewById<View>(R.id.reels_visibility_button).performClick()
        assertEquals(View.GONE, pager.page(2)!!.findViewById<View>(R.id.reels_title).visibility)
        pager.page(2)!!.findViewById<View>(R.id.reels_mute_button).performClick()
        // Mute is applied as a volume of 0f on the page's player.
        assertEquals(0f, pager.playerAt(2)!!.volume)
        pager.playerAt(2)!!.let { reel ->
            pager.page(2)!!.findViewById<View>(R.id.reels_controller_root).performClick()
            awaitMain { !reel.isPlaying }
            // STATE_READY while not playing means the tap paused the reel; it did not stop or end
            // it.
            assertEquals(Player.STATE_READY, reel.playbackState)
        }
        // Matches any request body that carries a pause event for reel-2, the reel now shown at
        // position 2.
        val reelPause = { sent: BackendStandIn.Received -> "\"name\":\"pause\"" in sent.body && "\"content_id\":\"reel-2\"" in sent.body }
        awaitMain { backend.received.any(reelPause) }
        // The first matching request shows which endpoint the view was sent to.
        assertEquals("/inbound/v1/event/register/", backend.received.first(reelPause).path)
        pager.page(2)!!.findViewById<View>(R.id.reels_back_button).performClick()
        assertTrue("onDismissButton" in events)
    }

    @Test
    fun adSlotsWithNoAdAreDroppedAndTheReelsCloseUp() {
        val pager = openReels(ConfigMain.Ads(adTagUrl = "${backend.base}/ads/none.xml", interval = 1))
        // The slot next to reel-1 is loaded ahead, finds no ad and goes; the one after reel-2 once it is reached.
        awaitMain { pager.adapter?.itemCount == 4 }
        pager.currentItem = 1
        awaitMain { pager.adapter?.itemCount == 3 && pager.playerAt(1)?.isPlaying == true }
        // With both slots gone, positions 0 to 2 hold the three reels in list order.
        assertEquals(listOf("Reel uno", "Gol de media cancha", "La atajada de la jornada"), (0..2).map { pager.titleAt(it) })
    }

    @Test
    fun theShownReelPausesWhileTheDeviceIsOffline() {
        // ConfigMain.Ads() with default values, so this test doesn't rely on the ad slots.
        val pager = openReels(ConfigMain.Ads())
        awaitMain { pager.playerAt(0)?.isPlaying == true }
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork!!

        // Calling onLost on every registered callback stands for the device losing its network.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        awaitMain { pager.playerAt(0)?.isPlaying == false }
        // playWhenReady false shows the reel was paused, not merely stalled while buffering.
        assertEquals(false, pager.playerAt(0)?.playWhenReady)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        awaitMain { pager.playerAt(0)?.isPlaying == true }
        assertEquals(true, pager.playerAt(0)?.isPlaying)
    }
}
