/*
 * Defines the base record for an analytics event: name, timestamp and session id are fixed at
 * construction, while every other attribute is a nullable, mutable property that defaults to null.
 */
package com.lannolor.azteca.analytics.core.model.base

/**
 * Open so subclasses can pass their constructor arguments through, and videoId is declared open so
 * a subclass can replace it with its own property.
 */
open class Event (
        val eventName : String,
        val ts: Long,
        val sessionId: String,
        var screenName: String? = null,
        var screenClass: String? = null,
        var screenId: String? = null,
        var section : String? = null,
        var subsection : String? = null,
        var channel: String? = null,
        var program : String? = null,
        var playlistTitle: String? = null,
        var videoTitle: String? = null,
        open var videoId: String? = null,
        var countryCode: String? = null,
        var loginStatus: String? = null,
        var idfa: String? = null,
        var androidPhoneAdid: String? = null,
        var IM: String? = null,
        var isRestricted: String? = null

) {

}
