package com.cyvirix.video

/**
 * Interface for intercepting video navigation.
 */
interface VideoNavigationHandler {
    /**
     * Receives the whole content model, so any of its fields can steer navigation.
     */
    fun navigateToVideoPlayer(videoData: VideoContentData)
}
