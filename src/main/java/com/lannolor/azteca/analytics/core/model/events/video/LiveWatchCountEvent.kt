/*
 * Keeps minutesWatched as a String; VideoEvent receives only the name ("video_live_watch_count" by
 * default), _ts and _sessionId.
 */
package com.lannolor.azteca.analytics.core.model.events.video

import com.lannolor.azteca.analytics.core.model.base.VideoEvent

data class LiveWatchCountEvent(
    val minutesWatched: String,
    val _ts: Long,
    val _sessionId: String,
    val _eventName: String = "video_live_watch_count"
) : VideoEvent(_eventName, _ts, _sessionId)
