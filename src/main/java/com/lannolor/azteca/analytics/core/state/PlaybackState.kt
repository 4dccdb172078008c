/*
 * Records, per session and video, which one-time playback milestones (ready, started and each
 * progress percentage) have already been marked, so callers can check before sending an event
 * again. All three collections use the same composite key, so the mark and check calls must pass
 * the same sessionId and videoId pair.
 */
package com.lannolor.azteca.analytics.core.state

/**
 * Estado global por sesión/video para evitar duplicados de eventos.
 * Usa sessionId:videoId como llave.
 */
class PlaybackState(
    private val adDetector: ((sessionId: String) -> Boolean)? = null
) {
    private val ready = mutableSetOf<String>()
    private val started = mutableSetOf<String>()
    private val progress = mutableMapOf<String, MutableSet<Int>>()

    /**
     * A null videoId becomes "-", so ("s1", null) gives "s1:-" and all null-video calls in one
     * session share a single entry.
     */
    private fun key(sessionId: String, videoId: String?) = "$sessionId:${videoId ?: "-"}"

    fun markReady(sessionId: String, videoId: String?) { ready.add(key(sessionId, videoId)) }
    fun hasReady(sessionId: String, videoId: String?) = key(sessionId, videoId) in ready

    fun markStarted(sessionId: String, videoId: String?) { started.add(key(sessionId, videoId)) }
    fun hasStarted(sessionId: String, videoId: String?) = key(sessionId, videoId) in started

    fun markProgress(sessionId: String, videoId: String?, pct: Int) {
        progress.getOrPut(key(sessionId, videoId)) { mutableSetOf() }.add(pct)
    }
    fun sentProgress(sessionId: String, videoId: String?, pct: Int) =
        pct in (progress[key(sessionId, videoId)] ?: emptySet())

    /**
     * Returns false when no detector was supplied.
     */
    fun isAd(sessionId: String) = adDetector?.invoke(sessionId) ?: false
}
