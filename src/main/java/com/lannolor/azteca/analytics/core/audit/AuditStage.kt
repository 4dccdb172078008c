/*
 * Lifecycle points an audit record is tagged with; LogcatAuditSink picks log level by stage.
 */
package com.lannolor.azteca.analytics.core.audit

enum class AuditStage {
    ENQUEUE,
    START_WORKER,
    MIDDLEWARE_IN,
    MIDDLEWARE_PASS,
    MIDDLEWARE_TRANSFORM,
    MIDDLEWARE_DROP,
    PIPELINE_PASS,
    PIPELINE_ERROR
}
