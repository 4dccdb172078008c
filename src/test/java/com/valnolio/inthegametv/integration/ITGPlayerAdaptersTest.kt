/*
 * Checks that each player adapter reports its player's play, seek and pause to the delegate. For
 * media3 and Kaltura it also checks that the adapter stops reporting after release. Scripted
 * players built on SimpleBasePlayer stand in for real ones, and RecordingDelegate turns each
 * callback into a string so that whole sequences can be compared. The media3 test also toggles the
 * PlayerView controller and its resize mode, and the Kaltura test checks a KalturaPlayer's resize
 * mode.
 */
package com.valnolio.inthegametv.integration

import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.kaltura.playkit.player.PKAspectRatioResizeMode
import com.kaltura.tvplayer.KalturaPlayer
import com.valnolio.inthegametv.example.ITGMedia3Example
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import com.google.android.exoplayer2.Player as Exo2Player
import com.google.android.exoplayer2.SimpleBasePlayer as Exo2SimpleBasePlayer

@RunWith(RobolectricTestRunner::class)
class ITGPlayerAdaptersTest {

    /**
     * Only the seek time and a pause's playWhenReady are recorded. Positions and ad flags are
     * dropped so the expected lists stay fixed.
     */
    private class RecordingDelegate : ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate {
        val calls = mutableListOf<String>()
        override fun onControlsVisibilityChanged(visible: Boolean) { calls += "controls $visible" }
        override fun videoPlaying(timeMs: Long, isAd: Boolean) { calls += "playing" }
        override fun videoPaused(timeMs: Long, isAd: Boolean, playWhenReady: Boolean) { calls += "paused $playWhenReady" }
        override fun videoSought(timeMs: Long, isAd: Boolean) { calls += "sought $timeMs" }
    }

    /** A media3 player that is ready at once and plays whenever asked. */
    private class Media3Player : SimpleBasePlayer(Looper.getMainLooper()) {
        /**
         * SimpleBasePlayer ignores calls whose command is not listed, so PLAY_PAUSE and
         * SEEK_IN_CURRENT_MEDIA_ITEM are needed for play, pause and seekTo. State also rejects
         * STATE_READY with an empty playlist, hence the single 60 s item, given as 60_000_000 µs.
         */
        private var state = State.Builder()
            .setAvailableCommands(Player.Commands.Builder().addAll(Player.COMMAND_PLAY_PAUSE, Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM, Player.COMMAND_GET_CURRENT_MEDIA_ITEM, Player.COMMAND_GET_TIMELINE).build())
            .setPlaylist(listOf(MediaItemData.Builder("item").setMediaItem(MediaItem.EMPTY).setDurationUs(60_000_000).build()))
            .setPlaybackState(Player.STATE_READY)
            .build()
        override fun getState() = state
        /**
         * The handlers replace the immutable state and return a finished future. SimpleBasePlayer
         * then reads the new state and notifies listeners.
         */
        override fun handleSetPlayWhenReady(playWhenReady: Boolean): ListenableFuture<*> {
            state = state.buildUpon().setPlayWhenReady(playWhenReady, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST).build()
            return Futures.immediateVoidFuture()
        }
        override fun handleSeek(mediaItemIndex: Int, positionMs: Long, seekCommand: Int): ListenableFuture<*> {
            // Only the content position changes. The item index and seek command are ignored
            // because there is just one item.
            state = state.buildUpon().setContentPositionMs(positionMs).build()
            return Futures.immediateVoidFuture()
        }
    }

    /**
     * The same scripted player, built on ExoPlayer 2's SimpleBasePlayer.
     */
    private class Exo2Player2 : Exo2SimpleBasePlayer(Looper.getMainLooper()) {
        private var state = State.Builder()
            .setAvailableCommands(Exo2Player.Commands.Builder().addAll(Player.COMMAND_PLAY_PAUSE, Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM, Player.COMMAND_GET_CURRENT_MEDIA_ITEM, Player.COMMAND_GET_TIMELINE).build())
            .setPlaylist(listOf(MediaItemData.Builder("item").setDurationUs(60_000_000).build()))
            .setPlaybackState(Exo2Player.STATE_READY)
            .build()
        override fun getState() = state
        override fun handleSetPlayWhenReady(playWhenReady: Boolean): ListenableFuture<*> {
            state = state.buildUpon().setPlayWhenReady(playWhenReady, Exo2Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST).build()
            return Futures.immediateVoidFuture()
        }
        override fun handleSeek(mediaItemIndex: Int, positionMs: Long, seekCommand: Int): ListenableFuture<*> {
            state = state.buildUpon().setContentPositionMs(positionMs).build()
            return Futures.immediateVoidFuture()
        }
    }

    /**
     * Robolectric queues main-looper work, so listener callbacks reach the delegate only after
     * idling.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun media3AdapterAttachedAsTheExampleDoesReportsPlayerEventsAndControllerAndSwitchesResizeMode() {
        val delegate = RecordingDelegate()
        val view = PlayerView(RuntimeEnvironment.getApplication())
        val player = Media3Player()
        // Attaching through the example helper also covers its wiring of player, view and
        // delegate.
        val adapter = ITGMedia3Example.attach(player, view, delegate)

        adapter.play(); idle()
        adapter.seekTo(5_000); idle()
        adapter.pause(); idle()
        // Controller lines are filtered out so this checks only player events. The controller is
        // then checked through last().
        assertEquals(listOf("playing", "sought 5000", "paused false"), delegate.calls.filterNot { it.startsWith("controls") })
        view.hideController(); idle()
        assertEquals("controls false", delegate.calls.last())
        view.showController(); idle()
        assertEquals("controls true", delegate.calls.last())

        adapter.setVideoFitMode(false)
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, view.resizeMode)
        adapter.restoreVideoFitMode()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.resizeMode)

        ITGMedia3Example.release(adapter)
        // After release, neither player events nor controller changes may add calls, so the count
        // must not change.
        val count = delegate.calls.size
        player.play(); idle()
        view.hideController(); idle()
        assertEquals(count, delegate.calls.size)
    }

    @Test
    fun exoPlayer2AdapterReportsPlayerEvents() {
        val delegate = RecordingDelegate()
        val player = Exo2Player2()
        // ExoPlayer 2 UI's layouts are not linked in this build, so no StyledPlayerView here.
        val adapter = ITGExoPlayerAdapter(null, WeakReference(delegate))
        // With no view, the player reaches the adapter through onPlayerReady.
        adapter.onPlayerReady(player)

        adapter.play(); idle()
        adapter.seekTo(2_000); idle()
        adapter.pause(); idle()
        // The list has no controls lines because no view is attached.
        assertEquals(listOf("playing", "sought 2000", "paused false"), delegate.calls)
    }

    @Test
    fun kalturaAdaptersReportPlayEventsAndSwitchResizeModeUntilReleased() {
        val delegate = RecordingDelegate()
        val context = RuntimeEnvironment.getApplication()
        val kitPlayer = KalturaPlayer(context)
        val kit = ITGKalturaPlayerKitAdapter(WeakReference(delegate))
        kit.onPlayerReady(kitPlayer)
        val tvPlayer = KalturaPlayer(context)
        // The anonymous subclass supplies isControllerFullyVisible, which
        // ITGBaseKalturaPlayerAdapter leaves open, and reports the controller as hidden.
        val base = object : ITGBaseKalturaPlayerAdapter(WeakReference(delegate)) {
            override fun isControllerFullyVisible() = false
        }
        base.onPlayerReady(tvPlayer)

        // No idling is done here, so each Kaltura call is expected to reach the delegate at once.
        kit.play()
        kit.seekTo(3_000)
        kit.pause()
        base.play()
        // Both adapters share one delegate: three calls come from kit, then one from base's play.
        assertEquals(listOf("playing", "sought 3000", "paused false", "playing"), delegate.calls)

        base.setVideoFitMode(false)
        assertEquals(PKAspectRatioResizeMode.fill, tvPlayer.resizeMode)
        base.restoreVideoFitMode()
        assertEquals(PKAspectRatioResizeMode.fit, tvPlayer.resizeMode)

        // After both releases, direct calls on the players are expected to leave the count at 4.
        kit.release()
        base.release()
        kitPlayer.play()
        tvPlayer.pause()
        assertEquals(4, delegate.calls.size)
    }
}
