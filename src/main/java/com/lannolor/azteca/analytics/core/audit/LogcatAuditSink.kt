/*
 * Writes each record as one logcat line, at info with full diffs for transforms, at warning with
 * reason and only diff keys for drops and errors, and at debug otherwise.
 */
package com.lannolor.azteca.analytics.core.audit

import android.util.Log

class LogcatAuditSink(private val tag: String = "AZT8000-Audit") : AuditSink {
    override fun write(record: AuditRecord) {
        val base = "${record.stage} ev=${record.eventName} ss=${record.sessionId} vid=${record.videoId} ct=${record.contentType} mw=${record.middleware}"
        when (record.stage) {
            AuditStage.MIDDLEWARE_TRANSFORM -> Log.i(tag, "$base diffs=${record.diffs}")
            AuditStage.MIDDLEWARE_DROP,
            AuditStage.PIPELINE_ERROR ->
                Log.w(tag, "$base reason=${record.reason} diffs=${record.diffs?.keys}")
            else -> Log.d(tag, base)
        }
    }
}
