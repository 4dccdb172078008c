/*
 * Screen event named "screen_view" by default; its _eventName comes first, unlike in the video
 * events, so positional calls must start with it.
 */
package com.lannolor.azteca.analytics.core.model.events.screen

import com.lannolor.azteca.analytics.core.model.base.ScreenEvent

data class ScreenViewEvent(
    val _eventName: String = "screen_view",
    val _ts: Long,
    val _sessionId: String
) : ScreenEvent(_eventName, _ts, _sessionId)
