/*
 * Exercises MediastreamPlayer setup under Robolectric against a clip server. It covers how the ITG
 * adapter links to the view, the player and the delegate. It also checks that the current-time
 * task reveals the next-episode overlay. Further tests show how an error message or embed errors
 * stop preparation and reach callbacks, and that a second setup fires onReady again. Callbacks are
 * built as dynamic proxies of MediastreamPlayerCallback, so each test handles only the methods it
 * checks. Other calls return null, except equals in the reload test. Each test releases its
 * player.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.lannolor.aztecavideo.mediastream.LocalBackend
import com.lannolor.aztecavideo.mediastream.awaitMain
import com.valnolio.inthegametv.integration.ITGBasePlayerAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediastreamPlayerSetupTest {

    private val backend = LocalBackend().apply { clip("/clip.wav") }.start()

    @After
    fun stopServer() = backend.stop()

    @Test
    fun setupAttachesTheItgAdapterToThePlayerViewAndReportsPlayAndPause() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val player = MediastreamPlayer(activity, activity, null, MediastreamPlayerConfig(src = backend.url("/clip.wav")), FrameLayout(activity))
        val overlay = mutableListOf<String>()
        // Records each play or pause report so the test can wait for them in order.
        player.itgDelegate = object : ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate {
            override fun onControlsVisibilityChanged(visible: Boolean) {}
            override fun videoPlaying(timeMs: Long, isAd: Boolean) { overlay += "playing" }
            override fun videoPaused(timeMs: Long, isAd: Boolean, playWhenReady: Boolean) { overlay += "paused" }
            override fun videoSought(timeMs: Long, isAd: Boolean) {}
        }

        val adapter = player.itgAdapter!!
        assertSame(player.msplayerView, adapter.getVideoView())
        assertSame(player.msPlayer, adapter.getPlayer())
        // No play call is made; the player starts on its own after setup, so the first playing
        // report arrives unprompted.
        awaitMain { "playing" in overlay }
        player.pause()
        awaitMain { "paused" in overlay }
        // distinct() drops repeats, since the player may report playing or paused more than once.
        assertEquals(listOf("playing", "paused"), overlay.distinct())

        player.releasePlayer()
        // Releasing the player must also clear the adapter's player.
        assertEquals(null, adapter.getPlayer())
    }

    @Test
    fun theCurrentTimeTaskTracksThePositionAndShowsTheNextEpisodeOverlay() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val player = MediastreamPlayer(activity, activity, null, MediastreamPlayerConfig(src = backend.url("/clip.wav")), FrameLayout(activity))
        val overlay = View(activity).apply { visibility = View.GONE }
        player.nextEpisodeUI.overlay = overlay
        // With a threshold of 1 ms, the first positive position the task records should already
        // reveal the overlay.
        player.nextEpisodeUI.showAtMs = 1

        awaitMain { player.playerCurrentTime > 0 }
        assertEquals(View.VISIBLE, overlay.visibility)
        player.releasePlayer()
    }

    @Test
    fun anErrorMessageStopsSetupBeforeThePlayerIsPreparedAndReachesALaterCallback() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val player = MediastreamPlayer(activity, activity, null, MediastreamPlayerConfig(src = backend.url("/clip.wav"), showControls = false), FrameLayout(activity))
        // Stopping the player and clearing the items the constructor queued makes mediaItemCount
        // show directly whether checkAndPreparePlayer prepared anything.
        player.msPlayer!!.stop()
        player.msPlayer!!.clearMediaItems()
        player.mediaInfoConfig = MediastreamPlayer.MediaInfoConfig(errorMessage = "Contenido no disponible")
        kotlinx.coroutines.runBlocking { player.checkAndPreparePlayer(player.coroutineScope, player.msConfig!!) }

        // The error message stopped setup, so no item was added.
        assertEquals(0, player.msPlayer!!.mediaItemCount)
        val errors = mutableListOf<String?>()
        // This callback is registered only after setup ran, yet it still gets onError with the
        // message, so the error is kept and delivered to callbacks added later.
        player.addPlayerCallback(java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MediastreamPlayerCallback::class.java)) { _, m, a ->
            if (m.name == "onError") errors += a[0] as String?; null
        } as MediastreamPlayerCallback)
        assertEquals(listOf("Contenido no disponible"), errors)
        player.releasePlayer()
    }

    @Test
    fun onAReloadTheEmbedErrorsAndTheErrorMessageReachEveryCallback() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val player = MediastreamPlayer(activity, activity, null, MediastreamPlayerConfig(src = backend.url("/clip.wav"), showControls = false), FrameLayout(activity))
        val heard = mutableListOf<String>()
        // Two callbacks, numbered 0 and 1, show that each event reaches every registered callback
        // in registration order.
        repeat(2) { n ->
            player.addPlayerCallback(java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MediastreamPlayerCallback::class.java)) { p, m, a ->
                if (m.name == "onError" || m.name == "onEmbedErrors") heard += "$n ${m.name} ${a[0]}"
                // equals is answered by identity, so the two proxies count as different objects;
                // other methods return null.
                if (m.name == "equals") p === a[0] else null
            } as MediastreamPlayerCallback)
        }
        // Sets needReload so checkAndPreparePlayer takes the reload path.
        player.msConfig!!.needReload = true
        player.mediaInfoConfig = MediastreamPlayer.MediaInfoConfig(embedErrors = org.json.JSONObject("{\"geo\":\"MX\"}"), errorMessage = "Contenido no disponible")
        kotlinx.coroutines.runBlocking { player.checkAndPreparePlayer(player.coroutineScope, player.msConfig!!) }

        // The embed errors reach both callbacks before the error message does.
        assertEquals(listOf("0 onEmbedErrors {\"geo\":\"MX\"}", "1 onEmbedErrors {\"geo\":\"MX\"}",
            "0 onError Contenido no disponible", "1 onError Contenido no disponible"), heard)
        player.releasePlayer()
    }

    @Test
    fun newContentSetUpAfterTheFirstWasReadyIsReportedReadyToo() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val player = MediastreamPlayer(activity, activity, null, MediastreamPlayerConfig(src = backend.url("/clip.wav")), FrameLayout(activity))
        var ready = 0
        player.addPlayerCallback(java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MediastreamPlayerCallback::class.java)) { _, m, _ ->
            if (m.name == "onReady") ready++; null
        } as MediastreamPlayerCallback)
        // The first onReady comes from the setup the constructor runs.
        awaitMain { ready == 1 }
        // Setting up new content on a player that was already ready must report onReady once more,
        // bringing the count to 2.
        player.setup(MediastreamPlayerConfig(src = backend.url("/clip.wav")), false)
        awaitMain { ready == 2 }
        assertEquals(2, ready)
        player.releasePlayer()
    }
}
