/*
 * Plays a WAV clip served by LocalBackend through PlayerViewModel into an inflated PlayerView. It
 * checks that the state reaches Playing(true), that the host callback sees ready and then play,
 * and that releasing the player returns the state to Idle.
 */
package com.lannolor.aztecavideo.mediastream

import android.app.Activity
import com.lannolor.aztecavideo.callback.AztecaPlayerCallback
import com.lannolor.aztecavideo.callback.AztecaPlayerCallbackBridge
import com.lannolor.aztecavideo.mediastream.data.MediastreamRepository
import com.lannolor.aztecavideo.mediastream.domain.MediaContent
import com.lannolor.aztecavideo.mediastream.domain.PlayerState
import com.lannolor.aztecavideo.mediastream.presentation.PlayerViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {

    /**
     * The server is started when the test instance is built and is stopped after each test, so
     * each test gets its own port.
     */
    private val backend = LocalBackend().apply { clip("/clip.wav") }.start()

    @After
    fun stopServer() = backend.stop()

    @Test
    fun contentServedOnThisMachinePlaysAndReachesTheHostCallback() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val (playerView, adContainer) = inflatePlayerLayout(activity)

        val hostEvents = mutableListOf<String>()
        val viewModel = PlayerViewModel(MediastreamRepository())
        // The bridge passes view-model events to the host callback; only onReady and onPlay are
        // recorded here.
        viewModel.addCallback(AztecaPlayerCallbackBridge(object : AztecaPlayerCallback {
            override fun onReady() { hostEvents += "ready" }
            override fun onPlay() { hostEvents += "play" }
        }))
        val content = MediaContent(backend.url("/clip.wav"), "Clip", isLive = false, isPreview = false, adTagUrl = null)
        viewModel.initializePlayer(activity, activity, adContainer, playerView, content)

        // Runs the main looper until playback reports playing; awaitMain gives up after 60 s, and
        // the assertion below then fails.
        awaitMain { viewModel.playerState.value == PlayerState.Playing(true) }

        assertEquals(PlayerState.Playing(true), viewModel.playerState.value)
        assertTrue(playerView.player!!.isPlaying)
        // distinct() keeps first occurrences in order, so repeated calls still yield ["ready",
        // "play"].
        assertEquals(listOf("ready", "play"), hostEvents.distinct()) // buffering pauses between chunks repeat onPlay
        viewModel.releasePlayer()
        // No looper run comes between release and this check, so releasePlayer sets Idle before it
        // returns.
        assertEquals(PlayerState.Idle, viewModel.playerState.value)
    }
}
