package com.cyvirix.video

/**
 * Mediastream configuration: URLs and keys needed for video/ads/DRM.
 */
data class VideoMediastreamConfig(
    val safeConfigUrl: String? = null,
    val safeConfigKey: String? = null,
    val drmTokenUrl: String? = null,
    val drmApiToken: String? = null,
    val certificateUrl: String? = null,
    val drmLicenseUrl: String? = null
)
