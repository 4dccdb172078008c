/*
 * Mutable holder filled inside an AuditTrail.record block and turned into an immutable AuditRecord
 * by build.
 */
package com.lannolor.azteca.analytics.core.audit

/**
 * Builder simple para no ensuciar call-sites
 */
class AuditRecordBuilder {
    /**
     * Defaults to the builder's creation time.
     */
    var ts: Long = System.currentTimeMillis()
    /**
     * A block that never sets stage is recorded as ENQUEUE.
     */
    var stage: AuditStage = AuditStage.ENQUEUE
    var middleware: String? = null
    var eventName: String? = null
    var sessionId: String? = null
    var videoId: String? = null
    var contentType: String? = null
    var reason: String? = null
    var payload: Map<String, String?>? = null
    var diffs: Map<String, Pair<String?, String?>>? = null

    /**
     * thread is not passed, so AuditRecord's default takes the name of the thread calling build.
     */
    fun build(): AuditRecord = AuditRecord(
        ts = ts,
        stage = stage,
        middleware = middleware,
        eventName = eventName,
        sessionId = sessionId,
        videoId = videoId,
        contentType = contentType,
        reason = reason,
        payload = payload,
        diffs = diffs
    )
}
