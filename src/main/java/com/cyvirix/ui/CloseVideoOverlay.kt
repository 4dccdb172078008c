/*
 * Closes the video overlay through the controller, or does nothing when it is null.
 */
package com.cyvirix.ui

import com.cyvirix.video.controller.VideoOverlayController

internal suspend fun closeVideoOverlay(videoController: VideoOverlayController?) {
    videoController?.closeVideo()
}
