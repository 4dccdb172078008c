/*
 * Initialises ChromecastManager and prepares a local clip with no cast device present, then starts
 * casting. It checks that no session is active, that lastError holds the Spanish message for a
 * missing cast session, and that the cast UI state stays Idle.
 */
package com.lannolor.aztecavideo.extras

import com.lannolor.aztecavideo.VideoInfo
import com.lannolor.aztecavideo.mediastream.domain.CastUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CastTest {

    @Test
    fun withNoCastDeviceCastingReportsThatNoSessionIsActive() {
        val cast = ChromecastManager.getInstance()
        cast.initialize(RuntimeEnvironment.getApplication())
        cast.prepareContent(VideoInfo().apply { urlContent = "http://127.0.0.1/clip.mp4"; title = "Clip" }, null)

        // No cast session exists at this point, so startCasting only records an error.
        cast.startCasting()

        assertFalse(cast.isCastSessionActive())
        assertEquals("No hay sesión de cast activa", cast.lastError.value)
        assertEquals(CastUiState.Idle, cast.castUiState.value)
    }
}
