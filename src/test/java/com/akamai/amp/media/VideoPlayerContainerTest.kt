/*
 * Checks how the container picks its playback engine and how the licence check blocks playback.
 * AmpPlayerExample.play, with no licence or with an unsigned one, adds the container to the parent
 * and leaves an Exo engine with no base player and no resource. It also shows the invalid-licence
 * string in a TextView child. The last test checks that the hardware mode is turned into the
 * hardware-advanced engine and that MODE_NONE is turned into Exo once a resource is prepared.
 */
package com.akamai.amp.media

import android.util.Base64
import android.widget.FrameLayout
import android.widget.TextView
import com.akamai.amp.example.AmpPlayerExample
import com.cyvirix.deportes.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideoPlayerContainerTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Looks only at the container's direct children and returns the first TextView's text, or null
     * when there is none.
     */
    private fun notice(container: VideoPlayerContainer): CharSequence? =
        (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<TextView>().firstOrNull()?.text

    @Test
    fun exampleGetsTheExoEngineWhichRefusesToPlayWithoutLicenceAndSaysSo() {
        val parent = FrameLayout(context)
        // The licence argument is null here.
        val container = AmpPlayerExample.play(parent, "http://127.0.0.1:9/stream/master.m3u8", null)

        assertSame(container, parent.getChildAt(0))
        assertEquals(VideoPlayerContainer.MODE_EXO, container.mode)
        val engine = container.videoPlayer
        assertTrue(engine is VideoPlayerViewExo)
        // The engine is added as a child view of the container itself.
        assertSame(container, engine.parent)

        assertEquals(context.getString(R.string.akamai_license_invalid), notice(container))
        assertNull(engine.ampBasePlayer)
        assertNull(engine.mediaResource)
        assertFalse(engine.isPlaying)
    }

    @Test
    fun licenceWithoutTheLicensingSignatureIsRefusedEvenForThisApp() {
        // The payload names this app's package, so the refusal rests on the part after the dot,
        // "AAAA". NO_WRAP keeps line breaks out of the encoded string.
        val payload = Base64.encodeToString("${context.packageName};2099-12-31".toByteArray(), Base64.NO_WRAP)
        val container = AmpPlayerExample.play(FrameLayout(context), "http://127.0.0.1:9/vod.m3u8", "$payload.AAAA")

        assertEquals(context.getString(R.string.akamai_license_invalid), notice(container))
        assertNull(container.videoPlayer.ampBasePlayer)
        // A refused licence leaves no expiration date on the engine.
        assertNull(container.videoPlayer.licenseExpirationDate)
    }

    @Test
    fun hardwareModesBecomeHardwareAdvancedAndNoModeBecomesExo() {
        val hardware = VideoPlayerContainer(context)
        hardware.setDefaultMode(VideoPlayerContainer.MODE_HARDWARE)
        hardware.prepareResource("http://127.0.0.1:9/live.m3u8")
        // The mode is read after prepareResource, which is where MODE_HARDWARE became
        // MODE_HARDWARE_ADVANCED.
        assertEquals(VideoPlayerContainer.MODE_HARDWARE_ADVANCED, hardware.mode)
        assertTrue(hardware.videoPlayer is VideoPlayerViewHardwareAdvanced)

        val none = VideoPlayerContainer(context)
        none.setDefaultMode(VideoPlayerContainer.MODE_NONE)
        none.prepareResource("http://127.0.0.1:9/live.m3u8")
        assertEquals(VideoPlayerContainer.MODE_EXO, none.mode)
        assertTrue(none.videoPlayer is VideoPlayerViewExo)
    }
}
