/*
 * Declares a video event that extends Event with content type, start time and duration, and
 * redefines videoId as its own overriding property.
 */
package com.lannolor.azteca.analytics.core.model.base

/**
 * The positional order differs from Event's because the four video fields come right after
 * sessionId, so positional callers must follow this order. videoId is also passed to Event, but
 * the override has its own backing field, so reads and writes through the property, even inside
 * Event, use this class's copy.
 */
open class VideoEvent (
        eventName : String,
        ts: Long,
        sessionId: String,
        var contentType: String? = null,
        override var videoId: String? = null,
        var videoStartTime: String? = null,
        var videoDuration: String? = null,
        screenName: String? = null,
        screenClass: String? = null,
        screenId: String? = null,
        section: String? = null,
        subsection: String? = null,
        channel: String? = null,
        program: String? = null,
        playlistTitle: String? = null,
        videoTitle: String? = null,
        countryCode: String? = null,
        loginStatus: String? = null,
        idfa: String? = null,
        androidPhoneAdid: String? = null,
        IM: String? = null,
        isRestricted: String? = null
) : Event(eventName, ts, sessionId, screenName, screenClass, screenId, section, subsection, channel, program, playlistTitle, videoTitle, videoId, countryCode, loginStatus, idfa, androidPhoneAdid, IM, isRestricted) {

}
