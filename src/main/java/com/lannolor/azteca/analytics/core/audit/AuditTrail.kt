/*
 * Process-wide audit switch: when enabled, record runs the caller's block on a fresh builder and
 * passes the result to every registered sink in registration order. A sink that throws is logged
 * and the remaining sinks still receive the record. The flags are volatile so a toggle from any
 * thread is seen, and the copy-on-write sink list lets sinks be added or removed while a record
 * loop iterates. snapshotCoreFields and diff turn events into string maps for the payload and
 * diffs fields.
 */
package com.lannolor.azteca.analytics.core.audit

import android.util.Log
import com.lannolor.azteca.analytics.core.model.base.Event
import com.lannolor.azteca.analytics.core.model.base.VideoEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Fachada de auditoría
 * El SDK llama AuditTrail.record {...} en puntos clave del pipeline.
 * El host (app) decide cuántos sinks registrar.
 */
object AuditTrail {
    @Volatile var enabled: Boolean = false
    @Volatile var includePayload: Boolean = false
    @Volatile var includeDiffs: Boolean = true

    private val sinks = CopyOnWriteArrayList<AuditSink>()

    /**
     * addIfAbsent keeps a sink from being registered twice, so it gets each record once.
     */
    fun registerSink(sink: AuditSink) { sinks.addIfAbsent(sink) }
    fun unregisterSink(sink: AuditSink) { sinks -= sink }
    fun clearSinks() { sinks.clear() }

    /** Punto central de emisión de auditoría */
    fun record(configure: AuditRecordBuilder.() -> Unit) {
        // Checked before the builder is made, so the configure block and any snapshot work inside
        // it never run while disabled.
        if (!enabled) return
        val rec = AuditRecordBuilder().apply(configure).build()
        for (s in sinks) {
            try { s.write(rec) } catch (t: Throwable) {
                // No romper el flujo del SDK por errores de auditoría
                Log.w("AZT8000-Audit", "audit sink failed: ${s::class.java.simpleName}", t)
            }
        }
    }

    /** Utilidades para payload/diffs */
    fun snapshotCoreFields(e: Event?): Map<String, String?> {
    // A null event yields an empty map.
    if (e == null) return emptyMap()
    return buildMap {
        put("eventName", e.eventName)
        put("sessionId", e.sessionId)
        put("ts", e.ts.toString())
        put("screenName", e.screenName)
        put("screenClass", e.screenClass)
        put("section", e.section)
        put("subsection", e.subsection)
        put("channel", e.channel)
        put("program", e.program)
        put("playlistTitle", e.playlistTitle)
        put("videoTitle", e.videoTitle)
        put("countryCode", e.countryCode)
        put("loginStatus", e.loginStatus)
        put("androidPhoneAdid", e.androidPhoneAdid)
        put("IM", e.IM)
        put("isRestricted", e.isRestricted?.toString())
        // Video fields are added only for VideoEvent, so plain events have no such keys.
        if (e is VideoEvent) {
            put("contentType", e.contentType)
            put("videoId", e.videoId)
            put("videoStartTime", e.videoStartTime?.toString())
            put("videoDuration", e.videoDuration?.toString())
        }
    }
}

fun diff(before: Event?, after: Event?): Map<String, Pair<String?, String?>> {
    // If either side is null the result is empty, not a listing of every field.
    if (before == null || after == null) return emptyMap()
    val a = snapshotCoreFields(before)
    val b = snapshotCoreFields(after)
    // Union of keys, so a key present on one side only compares against null, e.g. before a
    // VideoEvent with videoId "v1" and after a plain event gives videoId to ("v1", null).
    val keys = (a.keys + b.keys)
    return buildMap {
        keys.forEach { k ->
            val av = a[k]
            val bv = b[k]
            // Equal values, including both null, are left out.
            if (av != bv) put(k, av to bv)
        }
    }
}
}
