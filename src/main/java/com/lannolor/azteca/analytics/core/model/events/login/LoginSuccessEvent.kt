/*
 * Models a successful login for analytics in the same shape as the error event. It adds newUser
 * and hands the timestamp, session and content context to the LoginEvent base.
 */
package com.lannolor.azteca.analytics.core.model.events.login

import com.lannolor.azteca.analytics.core.model.base.LoginEvent

/**
 * Unlike the error event, loginSource has no default, so it and newUser must always be given. The
 * event name defaults to "login_success", and _playlist is passed to the base as playlistTitle.
 */
data class LoginSuccessEvent(
    val loginBannerType: String,
    val loginSource: String,
    val newUser: String,
    val _ts: Long,
    val _sessionId: String,
    val _eventName: String = "login_success",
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
