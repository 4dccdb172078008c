/*
 * Checks the TV subtitle and audio dialog against a small media3 player. Its single item offers a
 * two-format audio group and a one-format text group, and it keeps any track selection parameters
 * set on it. The test reads the subtitle and audio rows with their labels and check marks. It then
 * picks English audio, turns subtitles off, and checks the applied parameters and the moved check
 * marks. Finally it checks that dismissing runs the dismiss callback.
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
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TVSubtitleAudioDialogTest {

    /**
     * The Spanish format has an explicit label and the English one has none, so one audio row
     * shows its label as given and the other shows a name built from its language code.
     */
    private val spanish = TrackGroup("audio", Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setLanguage("es").setLabel("Español").build(),
        Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).setLanguage("en").build())
    private val captions = TrackGroup("text", Format.Builder().setSampleMimeType(MimeTypes.TEXT_VTT).setLanguage("es").build())

    /** A media3 player holding one item with an audio group (Spanish playing) and a subtitle group (shown). */
    private class TracksPlayer(tracks: Tracks) : SimpleBasePlayer(Looper.getMainLooper()) {
        private var state = State.Builder()
            .setAvailableCommands(Player.Commands.Builder().addAll(Player.COMMAND_GET_TRACKS, Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS,
                Player.COMMAND_GET_CURRENT_MEDIA_ITEM, Player.COMMAND_GET_TIMELINE).build())
            .setPlaylist(listOf(MediaItemData.Builder("item").setMediaItem(MediaItem.EMPTY).setTracks(tracks).build()))
            .setCurrentMediaItemIndex(0)
            .build()
        override fun getState() = state
        // Stores the dialog's parameters in the state so they can be read back, and completes at
        // once.
        override fun handleSetTrackSelectionParameters(trackSelectionParameters: TrackSelectionParameters): ListenableFuture<*> {
            state = state.buildUpon().setTrackSelectionParameters(trackSelectionParameters).build()
            return Futures.immediateVoidFuture()
        }
    }

    private fun rows(container: LinearLayout) = List(container.childCount) { container.getChildAt(it) }
    private fun View.label() = findViewById<TextView>(R.id.option_text).text.toString()
    private fun View.checked() = findViewById<ImageView>(R.id.check_icon).visibility == View.VISIBLE

    @Test
    fun listsThePlayersTracksAndAppliesTheChosenOnes() {
        val player = TracksPlayer(Tracks(listOf(
            Tracks.Group(spanish, false, intArrayOf(C.FORMAT_HANDLED, C.FORMAT_HANDLED), booleanArrayOf(true, false)),
            Tracks.Group(captions, false, intArrayOf(C.FORMAT_HANDLED), booleanArrayOf(true)))))
        var dismissed = false
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = TVSubtitleAudioDialog.newInstance(player, null, { dismissed = true })
        dialog.show(activity.supportFragmentManager, "tv")
        shadowOf(Looper.getMainLooper()).idle()

        val root = dialog.requireView()
        assertEquals("Subtítulos", root.findViewById<TextView>(R.id.subtitles_header).text.toString())
        val subtitles = rows(root.findViewById(R.id.subtitle_options_container))
        val audio = rows(root.findViewById(R.id.audio_options_container))
        // Subtitle rows are checked from the selected track, so the shown captions carry the
        // check; their label comes from the language because the format has no label.
        assertEquals(listOf("Desactivados" to false, "Spanish" to true), subtitles.map { it.label() to it.checked() })
        // Audio rows are checked from overrides only: with none, "Automático" carries the check
        assertEquals(listOf("Automático" to true, "Español" to false, "English" to false), audio.map { it.label() to it.checked() })

        // Audio row 2 is English, which is track 1 of the group; subtitle row 0 is Desactivados.
        audio[2].performClick()
        subtitles[0].performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val parameters = player.trackSelectionParameters
        // Picking English sets an override on the audio group that names track 1.
        assertEquals(listOf(1), parameters.overrides.getValue(spanish).trackIndices)
        // Turning subtitles off disables the whole text track type rather than setting an
        // override.
        assertTrue(C.TRACK_TYPE_TEXT in parameters.disabledTrackTypes)
        // The rows update in place, so the same views now show English and Desactivados checked.
        assertEquals(listOf(false, false, true), audio.map { it.checked() })
        assertEquals(listOf(true, false), subtitles.map { it.checked() })

        // Dismissing must call the lambda passed to newInstance.
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dismissed)
    }
}
