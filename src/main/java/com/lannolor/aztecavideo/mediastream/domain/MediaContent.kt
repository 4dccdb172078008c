/*
 * Bundles what is needed to play one item: stream URL, display metadata, optional ad and safe-mode
 * settings, and DRM configuration.
 */
package com.lannolor.aztecavideo.mediastream.domain

import com.lannolor.aztecavideo.model.SafeModeToken

/**
 * Only url, title, isLive, isPreview and adTagUrl lack defaults; the rest default to null, zero,
 * empty strings or false.
 */
data class MediaContent(
    val url: String,
    val title: String,
    val isLive: Boolean,
    val isPreview: Boolean,
    val adTagUrl: String?,
    val assetKey: String? = null,
    val startPosition: Long = 0L,
    val description: String = "",
    val thumbnailUrl: String = "",
    val safeModeToken: SafeModeToken? = null,
    val urlSafeConfig: String? = null,
    val token: String? = null,
    val drmEnabled: Boolean = false,
    val drmRawBypass: Boolean? = null,
    val drmApiToken: String? = null,
    val drmTokenUrl: String? = null,
    val drmLicenseUrl: String? = null,
    val drmCertificateUrl: String? = null
)
