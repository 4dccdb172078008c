package com.cyvirix.video.controller

import com.cyvirix.video.VideoContentData

/**
 * In every implementation, shouldShowVideoOverlay must equal activeVideoData != null.
 */
interface VideoOverlayState {

    /**
     * Currently active video data.
     * Non-null means video is open and overlay should be rendered.
     */
    val activeVideoData: VideoContentData?

    /** True if video is in PiP (background video) mode */
    val isInPipMode: Boolean

    /** True if video is in fullscreen mode */
    val isInFullscreenMode: Boolean

    /** Convenience: true if activeVideoData != null */
    val shouldShowVideoOverlay: Boolean
}
