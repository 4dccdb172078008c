/*
 * Filters VOD progress events so that each session and video reports each of the 25, 50 and 95
 * marks at most once, and lets every other event type pass through untouched. The percent string
 * is normalized, and 100 is folded into 95 before any check. Invalid values, marks outside the
 * allowed set and repeats are dropped by returning null. The shared PlaybackState is queried
 * before a mark is recorded, and written only after the event passes.
 */
package com.lannolor.azteca.analytics.core.middleware

import com.lannolor.azteca.analytics.core.model.base.Event
import com.lannolor.azteca.analytics.core.model.events.video.VodProgressEvent
import com.lannolor.azteca.analytics.core.state.PlaybackState

class ProgressPolicy(private val st: PlaybackState) : Middleware {

    /**
     * Matching is by exact string, so "025" parses to 25 but is still dropped as not allowed.
     */
    private val allowed = setOf("25", "50", "95")

    private fun normalizePct(raw: String?): String? {
        // Example: " 100 % " trims to "100 %", loses the suffix to "100 ", and trims again to
        // "100".
        val p = raw?.trim() ?: return null
        return if (p.endsWith("%")) p.removeSuffix("%").trim() else p
    }

    override fun handle(e: Event): Event? {
        if (e !is VodProgressEvent) return e

        val rawPct  = normalizePct(e.pct)
        // A 100 after a 95 for the same session and video is treated as a duplicate and dropped.
        val mapped  = if (rawPct == "100") "95" else rawPct

        android.util.Log.d("AZT8000-Analytics", "ProgressPolicy: pct=${e.pct} mapped=$mapped session=${e.sessionId} video=${e.videoId}")

        val pctInt = mapped?.toIntOrNull()
        if (pctInt == null) {
            android.util.Log.d("AZT8000-Analytics", "ProgressPolicy: DROP invalid pct='${e.pct}'")
            return null
        }

        if (mapped !in allowed) {
            android.util.Log.d("AZT8000-Analytics", "ProgressPolicy: DROP not-allowed-or-dup pct=$mapped")
            return null
        }

        // Duplicates are keyed by session id, video id and the integer mark.
        if (st.sentProgress(e.sessionId, e.videoId, pctInt)) {
            android.util.Log.d("AZT8000-Analytics", "ProgressPolicy: DROP not-allowed-or-dup pct=$mapped")
            return null
        }

        // Recording happens only after every check passes, so dropped events never consume a mark.
        st.markProgress(e.sessionId, e.videoId, pctInt)
        android.util.Log.d("AZT8000-Analytics", "ProgressPolicy: pass pct=$mapped")
        // Preserve context fields from the original event
        return e.copy(pct = mapped!!).apply {
            contentType    = e.contentType
            videoId        = e.videoId
            videoTitle     = e.videoTitle
            playlistTitle  = e.playlistTitle
            videoStartTime = e.videoStartTime
            videoDuration  = e.videoDuration
            countryCode    = e.countryCode
            channel        = e.channel
            program        = e.program
            screenName     = e.screenName
            screenClass    = e.screenClass
            screenId       = e.screenId
            section        = e.section
            subsection     = e.subsection
            loginStatus    = e.loginStatus
            idfa           = e.idfa
            androidPhoneAdid = e.androidPhoneAdid
            IM             = e.IM
            isRestricted   = e.isRestricted
        }
    }
}
