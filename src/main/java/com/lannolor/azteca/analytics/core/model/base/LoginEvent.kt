/*
 * Declares a login event type that adds no state or behaviour of its own and keeps all of its data
 * in the Event properties it initializes.
 */
package com.lannolor.azteca.analytics.core.model.base

/**
 * These parameters are plain constructor arguments, not properties; each is forwarded by position
 * to Event in Event's own order, so reordering either list would silently swap same-typed String
 * values.
 */
open class LoginEvent (
        eventName : String,
        ts: Long,
        sessionId: String,
        screenName: String? = null,
        screenClass: String? = null,
        screenId: String? = null,
        section : String? = null,
        subsection : String? = null,
        channel: String? = null,
        program : String? = null,
        playlistTitle: String? = null,
        videoTitle: String? = null,
        videoId: String? = null,
        countryCode: String? = null,
        loginStatus: String? = null,
        idfa: String? = null,
        androidPhoneAdid: String? = null,
        IM: String? = null,
        isRestricted: String? = null


) : Event (eventName, ts, sessionId, screenName, screenClass, screenId, section, subsection, channel, program,playlistTitle, videoTitle, videoId,countryCode, loginStatus, idfa, androidPhoneAdid, IM, isRestricted) {

}
