/*
 * Describes the current video's metadata; implementers must supply videoId, videoTitle and
 * contentType, while the other properties default to null.
 */
package com.lannolor.azteca.analytics.core.player

interface VideoContextProvider {
    val videoId: String?
    val videoTitle: String?
    val playlistTitle: String? get() = null
    val contentType: String? // "Live" or "Vod" or similar
    val section: String? get() = null
    val channel: String? get() = null
    val program: String? get() = null
    val contentDurationMs: Long? get() = null
    val isRestricted: String? get() = null
}
