/*
 * Outcome of DRM setup: disabled, a header on success, or a coded error.
 */
package com.lannolor.aztecavideo.mediastream.domain

sealed class DrmResult {
    object Disabled : DrmResult()
    data class Success(val drmHeader: String) : DrmResult()
    data class Error(val code: String, val message: String) : DrmResult()
}
