package com.cyvirix.video.controller

import com.cyvirix.video.VideoContentData

/**
 * Actions for controlling the video overlay from the screen level.
 */
interface VideoOverlayActions {
    /** Open video player with the provided content data */
    fun navigateToVideo(videoData: VideoContentData)
    /** Close video and release all resources */
    fun closeVideo()
    /** Notify controller of PiP mode changes */
    fun updatePipMode(isInPipMode: Boolean)
    /** Notify controller of Fullscreen mode changes */
    fun updateFullscreenMode(isInFullscreenMode: Boolean)
}
