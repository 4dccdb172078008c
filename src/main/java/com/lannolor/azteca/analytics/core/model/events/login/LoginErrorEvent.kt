/*
 * Models a failed login for analytics. The shared context fields go to the LoginEvent base, while
 * the login-specific banner type and source stay on this class.
 */
package com.lannolor.azteca.analytics.core.model.events.login

import com.lannolor.azteca.analytics.core.model.base.LoginEvent

/**
 * Unless overridden, the event name is "login_error" and loginSource is "no-set". _playlist
 * reaches the base as playlistTitle, and any optional context field left out is passed on as null.
 */
data class LoginErrorEvent(
    val loginBannerType: String,
    val loginSource: String = "no-set",
    val _ts: Long,
    val _sessionId: String,
    val _eventName: String = "login_error",
    val _isRestricted: String? = null,
    val _section: String? = null,
    val _subsection: String? = null,
    val _screenName: String? = null,
    val _program: String? = null,
    val _videoTitle: String? = null,
    val _videoId: String? = null,
    val _playlist: String? = null
) : LoginEvent(
    _eventName,
    _ts,
    _sessionId,
    _screenName,
    section = _section,
    subsection = _subsection,
    program = _program,
    playlistTitle = _playlist,
    videoTitle = _videoTitle,
    videoId = _videoId,
    isRestricted = _isRestricted
)
