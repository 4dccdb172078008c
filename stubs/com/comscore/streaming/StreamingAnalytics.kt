// Stand-in for Comscore's StreamingAnalytics (SDK not served): one playback session at a time
// with its content metadata; each notification is handed to Analytics as an event (ns_st_ev)
// with the session's number (ns_st_id) and the content's labels.
package com.comscore.streaming

import com.comscore.Analytics

class StreamingAnalytics {
    private var session = 0
    private var metadata: ContentMetadata? = null
    private var rate = 1.0f

    fun createPlaybackSession() {
        session++
        metadata = null
    }

    fun setMetadata(contentMetadata: ContentMetadata) {
        metadata = contentMetadata
    }

    fun notifyPlay() = send("play")
    fun notifyPause() = send("pause")
    fun notifyEnd() = send("end")
    fun notifyBufferStart() = send("buffer")
    fun notifyBufferStop() = send("bufferstop")
    fun notifySeekStart() = send("seek")

    fun notifyChangePlaybackRate(newRate: Float) {
        rate = newRate
        send("rate")
    }

    private fun send(event: String) {
        if (session == 0) return
        Analytics.dispatch((metadata?.labels ?: emptyMap()) +
            mapOf("ns_st_ev" to event, "ns_st_id" to session.toString(), "ns_st_rt" to (rate * 100).toInt().toString()))
    }
}
