package com.lannolor.azteca.analytics.core.model.events.login

import com.lannolor.azteca.analytics.core.model.base.LoginEvent

/** `login_banner` [LoginEvent]. */
data class LoginBannerEvent(
    val loginBannerType: String,
    val _ts: Long,
    val _sessionId: String,
    val _eventName: String = "login_banner",
    val _isRestricted: String? = null,
    val _section: String? = null,
    val _subsection: String? = null,
    val _screenName: String? = null,
    val _program: String? = null,
    val _videoTitle: String? = null,
    val _videoId: String? = null,
    val _playlist: String? = null,
) : LoginEvent(
    eventName = _eventName,
    ts = _ts,
    sessionId = _sessionId,
    screenName = _screenName,
    section = _section,
    subsection = _subsection,
    program = _program,
    playlistTitle = _playlist,
    videoTitle = _videoTitle,
    videoId = _videoId,
    isRestricted = _isRestricted,
)
