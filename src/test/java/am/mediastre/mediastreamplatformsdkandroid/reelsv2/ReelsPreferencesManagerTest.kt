package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReelsPreferencesManagerTest {

    @Test
    fun muteAndMetadataTogglesAreSharedByEveryReel() {
        val context = RuntimeEnvironment.getApplication()
        val first = ReelsPreferencesManager.getInstance(context)
        val second = ReelsPreferencesManager.getInstance(context)
        assertSame(first, second)

        val wasMuted = first.isMuted
        assertTrue(first.toggleMute() != wasMuted)
        assertTrue(second.isMuted != wasMuted)

        val wasVisible = second.isMetadataVisible
        assertFalse(second.toggleMetadataVisibility() == wasVisible)
        assertFalse(first.isMetadataVisible == wasVisible)
    }
}
