/*
 * Hosts a TestPlayerFragment in an AppCompat activity, loads a clip from LocalBackend, and drives
 * the player through its controls, touch gestures, fullscreen, picture-in-picture and error
 * overlays. The fragment records the hooks it overrides in calls, while a host
 * AztecaPlayerCallback records player events in hostEvents; tests compare these lists, often with
 * repeats collapsed. State changes land on the main looper, so tests wait with awaitMain or
 * idle(). Most tests open through openPlaying, the error tests commit the fragment directly, and
 * stop() tears the activity down before the server closes.
 */
package com.lannolor.aztecavideo.presentation

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.lannolor.aztecavideo.R
import com.lannolor.aztecavideo.callback.AztecaPlayerCallback
import com.lannolor.aztecavideo.mediastream.LocalBackend
import com.lannolor.aztecavideo.mediastream.awaitMain
import com.lannolor.aztecavideo.mediastream.domain.PlayerState
import com.lannolor.aztecavideo.mediastream.presentation.PipActionReceiver
import com.lannolor.aztecavideo.model.SafeModeToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class HostActivity : AppCompatActivity() {
    /**
     * The AppCompat theme is set before super.onCreate, since AppCompatActivity needs one in place
     * when it builds its window.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }
}

/**
 * Overrides hooks of AztecaPlayerComposable so they only record a name in calls;
 * onVisibilityChanged records "minimized" when its flag is true and "expanded" when it is false.
 */
class TestPlayerFragment : AztecaPlayerComposable() {
    val calls = mutableListOf<String>()
    override fun resolveAndPlay(url: String) { calls += "resolve" }
    override fun onHidePlayer() { calls += "hide" }
    override fun onVisibilityChanged(isVisible: Boolean) { calls += if (isVisible) "minimized" else "expanded" }
    override fun onFullscreenRequested(isLive: Boolean) { calls += "fullscreenRequested" }
    @Composable override fun BottomContent(expanded: Boolean) {}
    /**
     * Loads without DRM; a safe-config URL also turns on safe mode with user token "user-tok", and
     * without one no token is sent.
     */
    fun load(url: String, safeConfigUrl: String? = null) = loadContent(
        url = url, title = "Clip", isLive = false, drmEnabled = false, assetKey = "asset-1", urlSafeConfig = safeConfigUrl,
        safeModeToken = safeConfigUrl?.let { SafeModeToken().also { it.enabled = true; it.token = "user-tok" } }
    )
    /**
     * Read-only views of the base class's state, so tests can assert on it.
     */
    val expanded get() = isExpanded.value
    val verticalFullscreen get() = isVerticalFullscreen.value
    val fullscreen get() = fullscreenManager.isFullscreen()
    val viewModel get() = playerViewModel
}

@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {

    private val backend = LocalBackend().apply {
        clip("/clip.wav")
        json("/safe-denied", 401, """{"status":"ERROR"}""")
    }.start()
    private val hostEvents = mutableListOf<String>()
    /**
     * setup() runs create, start and resume, so the activity can host the fragment at once.
     */
    private val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
    private val activity = controller.get()
    /**
     * The host callback is set before the fragment is attached.
     */
    private val fragment = TestPlayerFragment().apply {
        setPlayerCallback(object : AztecaPlayerCallback {
            override fun onPlay() { hostEvents += "play" }
            override fun onPause() { hostEvents += "pause" }
            override fun onFullscreen() { hostEvents += "fullscreen" }
            override fun offFullscreen() { hostEvents += "offFullscreen" }
            override fun onVerticalFullscreen() { hostEvents += "vertical" }
            override fun offVerticalFullscreen() { hostEvents += "offVertical" }
            override fun onDestroy() { hostEvents += "destroy" }
        })
    }

    @After
    fun stop() {
        // Takes the activity through pause, stop and destroy, then runs 300 ms of main-looper
        // frames so the work these posted finishes before the server stops.
        controller.pause().stop().destroy()
        idle()
        backend.stop()
    }

    private fun openPlaying() {
        // commitNow attaches the fragment synchronously, so load() runs with its view already
        // created.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.load(backend.url("/clip.wav"))
        awaitMain { fragment.currentPlayerState == PlayerState.Playing(true) }
        assertEquals(PlayerState.Playing(true), fragment.currentPlayerState)
    }

    /**
     * Asserts that the player view and its player exist, so call it only after openPlaying.
     */
    private fun exoPlayer(): Player = fragment.viewModel.playerView!!.player!!

    @Test
    fun aVideoPlaysInThePlayerAndItsControlsAndEventsWork() {
        openPlaying()
        assertTrue(fragment.expanded)

        // Each change waits for its state before the next, and resume is last, so the checks below
        // read the settings while playing.
        fragment.pause()
        awaitMain { fragment.currentPlayerState == PlayerState.Paused }
        fragment.seekTo(1_000)
        fragment.volume = 0.5f
        fragment.playbackSpeed = 1.5f
        fragment.resume()
        awaitMain { fragment.isPlaying() }

        assertTrue(fragment.isPlaying())
        assertEquals(0.5f, exoPlayer().volume)
        assertEquals(1.5f, exoPlayer().playbackParameters.speed)
        assertTrue(exoPlayer().currentPosition >= 1_000)
        // With repeats collapsed, the host sees offFullscreen, then play, pause and play again for
        // the resume.
        assertEquals(listOf("offFullscreen", "play", "pause", "play"), hostEvents.withoutRepeats())
    }

    @Test
    fun miniPlayerCollapsesExpandsBySwipeAndCloses() {
        openPlaying()
        fragment.minimizePlayer()
        idle()
        val screen = fragment.requireView()
        // The drag and the tap below both aim at y = height - 30, inside the minimized bar at the
        // bottom of the view.
        val barY = screen.height - 30f

        // An upward drag of 250 px in ten steps expands the mini player again.
        drag(screen, x = 130f, fromY = barY, toY = barY - 250f)
        awaitMain { fragment.expanded }
        assertTrue(fragment.expanded)

        fragment.minimizePlayer()
        idle()
        // A tap 24 px from the right edge of the bar closes the player, which ends in onHidePlayer
        // and an Idle state.
        tap(screen, x = screen.width - 24f, y = barY)
        awaitMain { fragment.currentMediaContentOrNull() == null }

        // Opening gives "expanded"; the first minimize and the swipe give "minimized" and
        // "expanded"; the second minimize and the close give "minimized" and "hide".
        assertEquals(listOf("expanded", "minimized", "expanded", "minimized", "hide"), fragment.calls)
        assertEquals(PlayerState.Idle, fragment.currentPlayerState)
        assertTrue("destroy" in hostEvents)
    }

    @Test
    fun fullscreenAndVerticalFullscreenEnterAndLeaveWithBack() {
        openPlaying()
        val playerView = fragment.viewModel.playerView as PlayerView
        // Clicks the Media3 fullscreen button inside the player's controls.
        playerView.findViewById<View>(androidx.media3.ui.R.id.exo_fullscreen)!!.performClick()
        awaitMain { fragment.fullscreen }
        assertTrue(fragment.fullscreen)
        assertTrue(fragment.viewModel.isFullscreen.value)

        // No looper run follows the back press, so leaving fullscreen happens synchronously.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(fragment.fullscreen)

        fragment.enterVerticalFullscreen()
        awaitMain { fragment.verticalFullscreen }
        activity.onBackPressedDispatcher.onBackPressed()
        awaitMain { !fragment.verticalFullscreen }

        assertFalse(fragment.verticalFullscreen)
        assertTrue(fragment.expanded)
        // "play" is filtered out first, so repeated play events cannot split the fullscreen
        // sequence.
        assertEquals(listOf("offFullscreen", "fullscreen", "offFullscreen", "vertical", "offVertical"), hostEvents.filter { it != "play" }.withoutRepeats())

        fragment.isLive = true // live content hands the fullscreen button to the host
        playerView.findViewById<View>(androidx.media3.ui.R.id.exo_fullscreen)!!.performClick()
        assertEquals("fullscreenRequested", fragment.calls.last())
    }

    @Test
    fun pictureInPictureEntersAndItsPlayPauseActionToggles() {
        // Declares the picture-in-picture system feature before the player opens.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        openPlaying()
        fragment.enterPipMode()
        awaitMain { activity.isInPictureInPictureMode }
        assertTrue(activity.isInPictureInPictureMode)

        // setPackage makes the broadcast explicit to this app, so it reaches PipActionReceiver.
        activity.sendBroadcast(Intent(PipActionReceiver.ACTION_PLAY_PAUSE).setPackage(activity.packageName))
        awaitMain { !exoPlayer().playWhenReady }
        assertFalse(exoPlayer().playWhenReady)
        idle() // the receiver drops a repeat of the same action within 300 ms
        activity.sendBroadcast(Intent(PipActionReceiver.ACTION_PLAY_PAUSE).setPackage(activity.packageName))
        awaitMain { exoPlayer().playWhenReady }
        assertTrue(exoPlayer().playWhenReady)
        // The view model still reports PiP mode after both toggles.
        assertTrue(fragment.viewModel.isPipMode.value)
    }

    @Test
    fun aRefusedTokenShowsTheClassifiedErrorOverlay() {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The safe-mode URL answers 401, so the auth error overlay appears instead of playback.
        fragment.load(backend.url("/clip.wav"), safeConfigUrl = backend.url("/safe-denied"))
        awaitMain { "Error de autenticación" in screenTexts() }

        // The overlay shows both a title and a detail line for the auth error.
        assertTrue(screenTexts().containsAll(listOf("Error de autenticación", "Error de autenticación: Token no autorizado")))
        assertTrue(fragment.currentPlayerState is PlayerState.Error)
    }

    @Test
    fun aMissingVideoShowsTheNotFoundErrorOverlay() {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.load(backend.url("/missing.wav")) // the server answers 404
        awaitMain { "Contenido no disponible" in screenTexts() }

        assertTrue(screenTexts().contains("Contenido no disponible"))
    }

    /** The texts on screen, read from the Compose semantics tree of the fragment's view. */
    private fun screenTexts(): List<String> {
        // The first child of the fragment's view is the Compose host; its unmerged tree is read so
        // that nested texts are listed one by one instead of being merged.
        val root = ((fragment.requireView() as ViewGroup).getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode
        // Gathers Text semantics depth-first, each node before its children.
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        return texts(root)
    }

    /** Buffering pauses between chunks repeat onPlay, and PlayerUI reports a fullscreen change twice. */
    private fun List<String>.withoutRepeats() = filterIndexed { i, e -> i == 0 || this[i - 1] != e }

    /**
     * url is read only while isOpen() is true and is otherwise null, which the mini-player test
     * waits for after the close.
     */
    private fun TestPlayerFragment.currentMediaContentOrNull() = if (isOpen()) url else null

    /**
     * All events share downTime t; ten MOVE events step linearly from fromY to toY 10 ms apart,
     * and UP comes at t + 120. For example, with fromY 1000 and toY 750 the moves land at 975, 950
     * and so on down to 750.
     */
    private fun drag(view: View, x: Float, fromY: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0))
        for (i in 1..10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0))
    }

    /**
     * DOWN and UP at the same point 50 ms apart, well under the long-press timeout, so the view
     * takes it as a click.
     */
    private fun tap(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }
}

/** Lets the main looper run 300 ms of frames. */
private fun idle() {
    // 15 steps of 20 ms give 300 ms, advanced in small steps so that frame callbacks and delayed
    // messages due in each step run in order.
    repeat(15) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
    }
}
