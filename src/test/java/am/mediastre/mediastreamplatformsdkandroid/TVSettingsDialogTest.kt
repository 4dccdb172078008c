/*
 * Checks the TV settings dialog against a small media3 player built on SimpleBasePlayer. Its state
 * holds one item with the given tracks, and it stores any track selection or playback parameters
 * the dialog sets. One test reads the quality and speed rows with their labels and check marks,
 * then clicks one row of each. The other shows that live content hides the speed rows unless a DVR
 * window is given.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TVSettingsDialogTest {

    /**
     * The heights are listed out of order (480, 1080, 720), so both the dialog's ordering and the
     * index it applies can be checked.
     */
    private val video = TrackGroup("video",
        Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setHeight(480).build(),
        Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setHeight(1080).build(),
        Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setHeight(720).build())

    /** A media3 player holding one item with a video group of three heights. */
    private class TracksPlayer(tracks: Tracks) : SimpleBasePlayer(Looper.getMainLooper()) {
        // Only the listed commands are available, which lets the dialog read tracks and timeline
        // and set tracks and speed; SimpleBasePlayer ignores calls whose command is missing.
        private var state = State.Builder()
            .setAvailableCommands(Player.Commands.Builder().addAll(Player.COMMAND_GET_TRACKS, Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS,
                Player.COMMAND_GET_CURRENT_MEDIA_ITEM, Player.COMMAND_GET_TIMELINE, Player.COMMAND_SET_SPEED_AND_PITCH).build())
            .setPlaylist(listOf(MediaItemData.Builder("item").setMediaItem(MediaItem.EMPTY).setTracks(tracks).build()))
            .setCurrentMediaItemIndex(0)
            .build()
        override fun getState() = state
        // Replacing the state with the new parameters lets the test read back what the dialog
        // applied.
        override fun handleSetTrackSelectionParameters(trackSelectionParameters: TrackSelectionParameters): ListenableFuture<*> {
            state = state.buildUpon().setTrackSelectionParameters(trackSelectionParameters).build()
            // Completes at once, so the base player takes the new state without waiting.
            return Futures.immediateVoidFuture()
        }
        override fun handleSetPlaybackParameters(playbackParameters: PlaybackParameters): ListenableFuture<*> {
            state = state.buildUpon().setPlaybackParameters(playbackParameters).build()
            return Futures.immediateVoidFuture()
        }
    }

    private fun rows(container: LinearLayout) = List(container.childCount) { container.getChildAt(it) }
    private fun View.label() = findViewById<TextView>(R.id.option_text).text.toString()
    private fun View.checked() = findViewById<ImageView>(R.id.check_icon).visibility == View.VISIBLE

    private fun show(player: Player, config: MediastreamPlayerConfig): TVSettingsDialog {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = TVSettingsDialog.newInstance(player, null, config, {})
        dialog.show(activity.supportFragmentManager, "tv")
        // Idling runs the fragment transaction, so the dialog and its rows exist before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun listsQualitiesAndSpeedsAndAppliesTheChosenOnes() {
        // All three formats are handled, and only the 480p one, at index 0, is selected.
        val player = TracksPlayer(Tracks(listOf(Tracks.Group(video, false, IntArray(3) { C.FORMAT_HANDLED }, booleanArrayOf(true, false, false)))))
        val root = show(player, MediastreamPlayerConfig(type = MediastreamPlayerConfig.VideoTypes.VOD)).dialog!!.window!!.decorView
        val qualities = rows(root.findViewById(R.id.quality_options_container))
        val speeds = rows(root.findViewById(R.id.speed_options_container))
        // Qualities run from highest to lowest after Automático; with no override, Automático is
        // checked even though 480p is the selected track.
        assertEquals(listOf("Automático" to true, "1080p" to false, "720p" to false, "480p" to false), qualities.map { it.label() to it.checked() })
        // Normal is checked because the player is at its default speed.
        assertEquals(listOf("0.5x" to false, "Normal" to true, "1.5x" to false, "2x" to false), speeds.map { it.label() to it.checked() })

        // Quality row 2 is 720p, which sits at index 2 in the group, so the override must name
        // track 2; speed row 3 is 2x.
        qualities[2].performClick()
        speeds[3].performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(2), player.trackSelectionParameters.overrides.getValue(video).trackIndices)
        assertEquals(2.0f, player.playbackParameters.speed)
    }

    @Test
    fun liveHidesTheSpeedsEvenWithDvrUnlessTheDvrWindowIsSet() {
        // No tracks are needed, since only the visibility of the speed container is checked.
        val player = TracksPlayer(Tracks.EMPTY)
        val live = show(player, MediastreamPlayerConfig(type = MediastreamPlayerConfig.VideoTypes.LIVE)).dialog!!.window!!.decorView
        assertEquals(View.GONE, live.findViewById<View>(R.id.speed_options_container).visibility)
        // Enabling DVR alone still leaves the speeds hidden for live content.
        val dvr = show(player, MediastreamPlayerConfig(type = MediastreamPlayerConfig.VideoTypes.LIVE, dvr = true)).dialog!!.window!!.decorView
        assertEquals(View.GONE, dvr.findViewById<View>(R.id.speed_options_container).visibility)
        // With both a DVR start and a DVR end set, the speed options are shown.
        val window = show(player, MediastreamPlayerConfig(type = MediastreamPlayerConfig.VideoTypes.LIVE, dvrStart = "2026-01-01T10:00:00Z", dvrEnd = "2026-01-01T12:00:00Z")).dialog!!.window!!.decorView
        assertEquals(View.VISIBLE, window.findViewById<View>(R.id.speed_options_container).visibility)
    }
}
