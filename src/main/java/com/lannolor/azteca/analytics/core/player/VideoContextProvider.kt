package com.lannolor.azteca.analytics.core.player

/**
 * The video id is compared with a snapshot to detect a video change. The content type is
 * lowercased and matched against "live" and "vod".
 */
interface VideoContextProvider {
    fun getVideoId(): String?
    fun getVideoTitle(): String?
    fun getPlaylistTitle(): String? = null
    fun getContentType(): String? // "Live" or "Vod" or similar
    fun getSection(): String? = null
    fun getChannel(): String? = null
    fun getProgram(): String? = null
    /**
     * Null is treated as 0, which fails the VOD duration check.
     */
    fun getContentDurationMs(): Long? = null
    fun getIsRestricted(): String? = null
}
