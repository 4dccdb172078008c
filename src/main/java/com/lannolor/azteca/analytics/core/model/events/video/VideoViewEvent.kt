/*
 * Video event with no payload of its own, named "video_views" by default, passing _ts and
 * _sessionId to VideoEvent.
 */
package com.lannolor.azteca.analytics.core.model.events.video

import com.lannolor.azteca.analytics.core.model.base.VideoEvent

data class VideoViewEvent(
    val _ts: Long,
    val _sessionId: String,
    val _eventName: String = "video_views"
) : VideoEvent(_eventName, _ts, _sessionId)
