package com.lannolor.azteca.analytics.core.audit

/**
 * Registro único de auditoría (inmutable)
 */
data class AuditRecord(
    val ts: Long,
    val stage: AuditStage,                 // etapa del ciclo de vida
    val middleware: String? = null,        // nombre del middleware (si aplica)
    val eventName: String? = null,
    val sessionId: String? = null,
    val videoId: String? = null,
    val contentType: String? = null,
    val reason: String? = null,            // motivo (cuando aplica)
    val thread: String = Thread.currentThread().name,
    val payload: Map<String, String?>? = null,              // campos clave del evento
    val diffs: Map<String, Pair<String?, String?>>? = null // cambios antes/después
)
