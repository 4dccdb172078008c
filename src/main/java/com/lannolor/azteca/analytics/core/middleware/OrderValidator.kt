/*
 * Gates video events on the PlaybackState held in st, keyed by session and video id, which
 * persists across calls. A PlayerReady writes the ready mark that VideoView later reads, and an
 * accepted VideoView writes the started mark that VodProgress reads. The same validator instance
 * must therefore see the events in that order for them to pass. A dropped event yields null and a
 * warning in AnalyticsLogger, and unlisted types pass untouched.
 */
package com.lannolor.azteca.analytics.core.middleware

import android.util.Log
import com.lannolor.azteca.analytics.core.logging.AnalyticsLogger
import com.lannolor.azteca.analytics.core.model.base.Event
import com.lannolor.azteca.analytics.core.model.events.video.LiveWatchCountEvent
import com.lannolor.azteca.analytics.core.model.events.video.PlayerReadyEvent
import com.lannolor.azteca.analytics.core.model.events.video.VideoViewEvent
import com.lannolor.azteca.analytics.core.model.events.video.VodProgressEvent
import com.lannolor.azteca.analytics.core.state.PlaybackState

/**
 * Keeps internal PlaybackState (per session+videoId) and drops out-of-order events:
 *  - VideoView: START must follow PlayerReady
 *  - VodProgress: must follow a started VideoView
 *  - LiveWatchCount: only for live content
 */
class OrderValidator(private val st: PlaybackState) : Middleware {

    override fun handle(e: Event): Event? {
        when (e) {
            is PlayerReadyEvent -> {
                val sid = e.sessionId
                Log.d(TAG, "OrderValidator: PlayerReady session=$sid video=${e.videoId}")
                // PlayerReady is never dropped, and recording it is its only effect here.
                st.markReady(e.sessionId, e.videoId)
                return e
            }

            is VideoViewEvent -> {
                val sid = e.sessionId
                val hasReady = st.hasReady(sid, e.videoId)
                return if (hasReady) {
                    Log.d(TAG, "OrderValidator: VideoView OK session=${e.sessionId} video=${e.videoId}")
                    // This is the only place in this class that marks a start. A VodProgress for a
                    // video therefore passes only after one of its VideoView events was accepted.
                    st.markStarted(e.sessionId, e.videoId)
                    e
                } else {
                    Log.d(TAG, "OrderValidator: DROP VideoView no PlayerReady session=${e.sessionId} video=${e.videoId}")
                    AnalyticsLogger.w("order", "block VideoView without PlayerReady")
                    null
                }
            }

            is VodProgressEvent -> {
                val sid = e.sessionId
                val ok = st.hasStarted(sid, e.videoId)
                return if (ok) {
                    Log.d(TAG, "OrderValidator: VodProgress OK session=${e.sessionId} video=${e.videoId} pct=${e.pct}")
                    e
                } else {
                    Log.d(TAG, "OrderValidator: DROP VodProgress not started session=${e.sessionId} video=${e.videoId} pct=${e.pct}")
                    AnalyticsLogger.w("order", "block VodProgress without started")
                    null
                }
            }

            is LiveWatchCountEvent -> {
                // Permitimos el conteo sólo si contentType == "live"
                return if (e.contentType == "live") {
                    // The comparison is exact, so "Live", "LIVE" or " live" are dropped as
                    // non-live. This differs from the trimmed, case-insensitive check used when
                    // the Firebase bundle is built.
                    e
                } else {
                    Log.d(TAG, "OrderValidator: DROP LiveWatchCount non-live session=${e.sessionId} video=${e.videoId}")
                    AnalyticsLogger.w("order", "block LiveWatchCount on non-live")
                    null
                }
            }

            else -> return e
        }
    }
}
