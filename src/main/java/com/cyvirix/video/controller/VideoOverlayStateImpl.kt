/*
 * An immutable snapshot of the overlay state; shouldShowVideoOverlay is computed from
 * activeVideoData, so copy() can never make the two disagree.
 */
package com.cyvirix.video.controller

import com.cyvirix.video.VideoContentData

data class VideoOverlayStateImpl(
    override val activeVideoData: VideoContentData? = null,
    override val isInPipMode: Boolean = false,
    override val isInFullscreenMode: Boolean = false
) : VideoOverlayState {
    override val shouldShowVideoOverlay: Boolean
        get() = activeVideoData != null
}
