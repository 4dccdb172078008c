/*
 * Builds a VideoEvent named "player_ready" unless another name is given, forwarding _ts and
 * _sessionId unchanged.
 */
package com.lannolor.azteca.analytics.core.model.events.video

import com.lannolor.azteca.analytics.core.model.base.VideoEvent

data class PlayerReadyEvent(
    val _ts: Long,
    val _sessionId: String,
    val _eventName: String = "player_ready"
) : VideoEvent(_eventName, _ts, _sessionId)
