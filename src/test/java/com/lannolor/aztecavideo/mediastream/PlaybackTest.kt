package com.lannolor.aztecavideo.mediastream

import android.app.Activity
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.media3.ui.PlayerView
import com.lannolor.aztecavideo.R
import com.lannolor.aztecavideo.callback.AztecaPlayerCallback
import com.lannolor.aztecavideo.callback.AztecaPlayerCallbackBridge
import com.lannolor.aztecavideo.mediastream.data.MediastreamRepository
import com.lannolor.aztecavideo.mediastream.domain.MediaContent
import com.lannolor.aztecavideo.mediastream.domain.PlayerState
import com.lannolor.aztecavideo.mediastream.presentation.PlayerViewModel
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {

    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/clip.wav") { ex ->
            val bytes = wav(seconds = 2)
            ex.responseHeaders.add("Content-Type", "audio/wav")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun contentServedOnThisMachinePlaysAndReachesTheHostCallback() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = LayoutInflater.from(ContextThemeWrapper(activity, androidx.appcompat.R.style.Theme_AppCompat_Light)).inflate(R.layout.fragment_mediastream, FrameLayout(activity), false)
        val playerView = root.findViewById<PlayerView>(R.id.playerView)!!
        val adContainer = root.findViewById<FrameLayout>(R.id.adUiContainer)!!

        val hostEvents = mutableListOf<String>()
        val viewModel = PlayerViewModel(MediastreamRepository())
        viewModel.addCallback(AztecaPlayerCallbackBridge(object : AztecaPlayerCallback {
            override fun onReady() { hostEvents += "ready" }
            override fun onPlay() { hostEvents += "play" }
        }))
        val url = "http://127.0.0.1:${server.address.port}/clip.wav"
        viewModel.initializePlayer(activity, activity, adContainer, playerView, MediaContent(url, "Clip", isLive = false, isPreview = false, adTagUrl = null))

        awaitMain { viewModel.playerState.value == PlayerState.Playing(true) }

        assertEquals(PlayerState.Playing(true), viewModel.playerState.value)
        assertTrue(playerView.player!!.isPlaying)
        assertEquals(listOf("ready", "play"), hostEvents)
        viewModel.releasePlayer()
        assertEquals(PlayerState.Idle, viewModel.playerState.value)
    }

    private fun awaitMain(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** A mono 16-bit PCM WAV file of a 440 Hz tone. */
    private fun wav(seconds: Int, rate: Int = 8000): ByteArray {
        val samples = ByteBuffer.allocate(rate * seconds * 2).order(ByteOrder.LITTLE_ENDIAN)
        repeat(rate * seconds) { i -> samples.putShort((Math.sin(2 * Math.PI * 440 * i / rate) * 8000).toInt().toShort()) }
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + samples.capacity()); put("WAVE".toByteArray())
            put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(rate); putInt(rate * 2); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(samples.capacity())
        }
        return ByteArrayOutputStream().apply { write(header.array()); write(samples.array()) }.toByteArray()
    }
}
