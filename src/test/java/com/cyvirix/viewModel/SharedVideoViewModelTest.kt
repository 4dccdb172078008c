/*
 * Checks the state rules of SharedVideoViewModel in one sequence. Navigating to a video makes it
 * active and turns fullscreen off even if it was on before. Picture-in-picture is entered only
 * while playback is on, and it ends when playback stops. Closing the player clears the active
 * video.
 */
package com.cyvirix.viewModel

import com.cyvirix.video.VideoContentData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SharedVideoViewModelTest {

    @Test
    fun navigatingToAVideoMakesItActiveAndPipWaitsForPlayback() {
        val viewModel = SharedVideoViewModel()
        val video = VideoContentData(url = "http://127.0.0.1/v/clip.m3u8", title = "Resumen")
        viewModel.onFullscreenChanged(true)
        viewModel.onNavigateToVideo(video)

        assertEquals(video, viewModel.activeVideoData)
        assertFalse(viewModel.isInFullscreenMode)
        // Playback has not been reported yet, so this request is expected to be ignored.
        viewModel.onEnterPipMode()
        assertFalse(viewModel.isInPipMode)

        viewModel.onPlaybackStateChanged(true)
        viewModel.onEnterPipMode()
        assertTrue(viewModel.isInPipMode)
        viewModel.onPlaybackStateChanged(false)
        assertFalse(viewModel.isInPipMode)

        viewModel.onClosePlayer()
        assertNull(viewModel.activeVideoData)
    }
}
