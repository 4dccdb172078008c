/*
 * Destination that AuditTrail hands each built record to.
 */
package com.lannolor.azteca.analytics.core.audit

fun interface AuditSink {
    fun write(record: AuditRecord)
}
