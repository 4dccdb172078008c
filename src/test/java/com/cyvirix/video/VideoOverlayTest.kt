/*
 * Drives the video overlay controller inside a Robolectric host activity, with a local server
 * serving one clip, and checks that fullscreen and close requests change its state and reach its
 * callbacks. Each callback appends a string to events. init installs an analytics agent and
 * session provider in AnalyticsLocator, then sets the overlay as the activity's Compose content.
 * The test waits on events to see playback start. stop() tears the activity down and drains the
 * main looper before it stops the clip server.
 */
package com.cyvirix.video

import androidx.activity.compose.setContent
import com.cyvirix.video.controller.VideoOverlayController
import com.google.firebase.analytics.FirebaseAnalytics
import com.lannolor.azteca.analytics.core.AnalyticsLocator
import com.lannolor.azteca.analytics.core.buildAgent
import com.lannolor.azteca.analytics.core.session.DefaultSessionProvider
import com.lannolor.aztecavideo.mediastream.LocalBackend
import com.lannolor.aztecavideo.mediastream.awaitMain
import com.lannolor.aztecavideo.presentation.HostActivity
import com.welredor.android.Welredor
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideoOverlayTest {

    /**
     * The clip path is registered before start(), so the test's backend.url call for the same path
     * resolves to this clip.
     */
    private val backend = LocalBackend().apply { clip("/clip.wav") }.start()
    private val firebase = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())
    private val activity = Robolectric.buildActivity(HostActivity::class.java).setup()
    /**
     * Every controller callback appends here in call order; the final check drops entries that
     * start with playing so only fullscreen and close remain.
     */
    private val events = mutableListOf<String>()
    private val overlay = VideoOverlayController.create(
        onCloseVideo = { events += "close" },
        onFullscreenChanged = { events += "fullscreen=$it" },
        onPlaybackStateChanged = { events += "playing=$it" }
    )

    init {
        val sessionProvider = DefaultSessionProvider()
        AnalyticsLocator.sessionProvider = sessionProvider
        // sendDelayMs = 0 removes any send delay, and the locator is filled before the overlay
        // content is composed on the next line.
        AnalyticsLocator.agent = buildAgent(firebase, sessionProvider, sendDelayMs = 0L,
            welredor = Welredor(RuntimeEnvironment.getApplication(), UUID.randomUUID(), UUID.randomUUID()))
        activity.get().setContent { overlay.VideoOverlay() }
    }

    @After
    fun stop() {
        activity.pause().stop().destroy()
        // Idles the main looper for one second after destroy, so work posted during teardown runs
        // before the clip server it may use is stopped.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        backend.stop()
    }

    /**
     * Returns null when no VideoPlayerFragment is attached, and also when more than one is,
     * because singleOrNull is used.
     */
    private fun fragment() = activity.get().supportFragmentManager.fragments.filterIsInstance<VideoPlayerFragment>().singleOrNull()

    @Test
    fun theOverlayGoesFullscreenAndClosesAfterItsDelay() {
        overlay.navigateToVideo(VideoContentData(url = backend.url("/clip.wav"), title = "Resumen"))
        awaitMain { "playing=true" in events }
        overlay.updateFullscreenMode(true)
        // The repeated request with the same value must add no callback, since the final check
        // expects fullscreen=true exactly once.
        overlay.updateFullscreenMode(true)
        assertTrue(overlay.isInFullscreenMode)

        overlay.closeVideo()
        assertNull(overlay.activeVideoData)
        assertFalse(overlay.isInFullscreenMode)
        // closeVideo clears the controller's state at once, but the fragment leaves later on the
        // main thread, so its removal is awaited before the overlay check.
        awaitMain { fragment() == null }

        assertFalse(overlay.shouldShowVideoOverlay)
        assertEquals(listOf("fullscreen=true", "close"), events.filter { !it.startsWith("playing") })
    }
}
