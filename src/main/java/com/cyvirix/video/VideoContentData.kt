package com.cyvirix.video

/**
 * Data model for video content passed to the video player.
 */
data class VideoContentData(
    val url: String,                        // Stream URL
    val title: String,                      // Video title
    val description: String = "",
    val thumbnailUrl: String = "",
    val isLive: Boolean = false,
    val adTagUrl: String? = null,           // Ad tag URL
    val webViewUrl: String? = null,
    val contentId: String? = null,
    val topic: String? = null,
    val date: String? = null,
    val safeModeToken: String? = null,      // Mediastream SafeMode token
    val urlSafeConfig: String? = null,      // SafeMode config URL
    val drmEnabled: Boolean = false,        // Whether content uses DRM
    val isFullVertical: Boolean = false,
    val videoAssetId: String? = null,
    val channel: String? = null,
    val program: String? = null,
    val section: String? = null,
    val playlistTitle: String? = null,
    val isRestricted: String? = null,
    val durationMs: Long = 0,               // Video duration in milliseconds
    val linkPermanente: String? = null      // Permanent link URL
)
