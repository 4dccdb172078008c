/*
 * Lets live watch-count events through only for the live video a session is currently on. Live
 * video views record their videoId for the session, other video views clear it, and screen views
 * with a videoId overwrite it. A watch count is dropped as null when there is no active id or the
 * ids differ, and all other events pass unchanged.
 */
package com.lannolor.azteca.analytics.core.middleware

import android.util.Log
import com.lannolor.azteca.analytics.core.constants.AnalyticsConstants
import com.lannolor.azteca.analytics.core.model.base.Event
import com.lannolor.azteca.analytics.core.model.events.screen.ScreenViewEvent
import com.lannolor.azteca.analytics.core.model.events.video.LiveWatchCountEvent
import com.lannolor.azteca.analytics.core.model.events.video.VideoViewEvent

class ActiveLiveGuard : Middleware {

    companion object { private const val TAG = "AZT8000-ActiveLiveGuard" }

    /**
     * Keyed by sessionId. Entries are removed only by a non-live video view, so a live view with a
     * null videoId stores null and later watch counts drop.
     */
    private val activeLiveVideoIdBySession = mutableMapOf<String, String?>()

    override fun handle(e: Event): Event? {
        return when (e) {
            is VideoViewEvent -> {
                // Trimming and lowercasing make " LIVE " count as live, while a null type takes
                // the else branch and clears the session.
                val ct = e.contentType?.trim()?.lowercase()
                if (ct == AnalyticsConstants.CONTENT_TYPE_LIVE) {
                    val prev = activeLiveVideoIdBySession[e.sessionId]
                    if (prev != e.videoId) {
                        Log.d(TAG, "VideoView(live): switch active vid '$prev' -> '${e.videoId}' session=${e.sessionId}")
                    }
                    activeLiveVideoIdBySession[e.sessionId] = e.videoId
                    e
                } else {
                    if (activeLiveVideoIdBySession.containsKey(e.sessionId)) {
                        Log.d(TAG, "VideoView(vod): clear active live for session=${e.sessionId}")
                        activeLiveVideoIdBySession.remove(e.sessionId)
                    }
                    e
                }
            }

            is ScreenViewEvent -> {
                // Switches the active id without checking content type. A blank or null videoId
                // leaves it untouched.
                val vid = e.videoId?.takeIf { it.isNotBlank() }
                val prev = activeLiveVideoIdBySession[e.sessionId]
                if (vid != null && prev != vid) {
                    Log.d(TAG, "ScreenView: switch active vid '$prev' -> '$vid' session=${e.sessionId}")
                    activeLiveVideoIdBySession[e.sessionId] = vid
                }
                e
            }

            is LiveWatchCountEvent -> {
                // Example: after a live view of A in session S, a watch count for A passes and one
                // for B is dropped. After a vod view in S, even A is dropped.
                val activeVid = activeLiveVideoIdBySession[e.sessionId]
                if (activeVid == null) {
                    Log.d(TAG, "LiveWatch: DROP no active live for session=${e.sessionId} vid=${e.videoId}")
                    null
                } else if (activeVid != e.videoId) {
                    Log.d(TAG, "LiveWatch: DROP mismatched vid active='$activeVid' event='${e.videoId}' session=${e.sessionId}")
                    null
                } else {
                    e
                }
            }

            else -> e
        }
    }
}
