/*
 * Keeps the newest records in a bounded buffer, synchronized so writers and snapshot readers don't
 * interleave.
 */
package com.lannolor.azteca.analytics.core.audit

import kotlin.collections.ArrayDeque

class MemoryAuditSink(
    private val capacity: Int = 500
) : AuditSink {
    private val buffer = ArrayDeque<AuditRecord>(capacity)
    @Synchronized override fun write(record: AuditRecord) {
        // At capacity the oldest record is evicted, so with 500 the 501st write removes the first.
        if (buffer.size == capacity) buffer.removeFirst()
        buffer.addLast(record)
    }
    @Synchronized fun snapshot(): List<AuditRecord> = buffer.toList()
    @Synchronized fun clear() { buffer.clear() }
}
