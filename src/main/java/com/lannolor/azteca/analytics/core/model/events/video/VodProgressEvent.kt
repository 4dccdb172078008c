/*
 * Holds pct as a String; VideoEvent gets only the name, "video_VOD_progress" by default, with _ts
 * and _sessionId.
 */
package com.lannolor.azteca.analytics.core.model.events.video

import com.lannolor.azteca.analytics.core.model.base.VideoEvent

data class VodProgressEvent(
    val pct: String,
    val _ts: Long,
    val _sessionId: String,
    val _eventName: String = "video_VOD_progress"
) : VideoEvent(_eventName, _ts, _sessionId)
