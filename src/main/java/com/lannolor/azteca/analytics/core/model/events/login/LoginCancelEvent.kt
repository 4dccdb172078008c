package com.lannolor.azteca.analytics.core.model.events.login

import com.lannolor.azteca.analytics.core.model.base.LoginEvent

/** `login_cancel` [LoginEvent]. */
data class LoginCancelEvent(
    val loginBannerType: String,
    val _ts: Long,
    val _sessionId: String,
    val _eventName: String = "login_cancel",
    val _isRestricted: String? = null,
    val _section: String? = null,
    val _subsection: String? = null,
    val _screenName: String? = null,
    val _program: String? = null,
    val _videoTitle: String? = null,
    val _videoId: String? = null,
    val _playlist: String? = null,
) : LoginEvent(
    _eventName = _eventName,
    _ts = _ts,
    _sessionId = _sessionId,
    _screenName = _screenName,
    _section = _section,
    _subsection = _subsection,
    _program = _program,
    _playlist = _playlist,
    _videoTitle = _videoTitle,
    _videoId = _videoId,
    _isRestricted = _isRestricted,
)
