/*
 * Keeps one shared Mediastream configuration, null until update replaces it whole.
 */
package com.cyvirix.video

/**
 * Singleton for Mediastream video/ads/DRM configuration.
 */
object VideoPlayerConfig {
    /**
     * Volatile lets reads on other threads see the latest config stored.
     */
    @Volatile
    var mediastream: VideoMediastreamConfig? = null
        private set

    fun update(config: VideoMediastreamConfig) {
        mediastream = config
    }
}
