/*
 * Drops any event whose derived key was already seen and remembers at most capacity keys. Screen
 * events are keyed by view identity and VOD progress by percentage. Other video and generic events
 * are keyed by session, video and whole second of ts, so repeats within one second collapse.
 */
package com.lannolor.azteca.analytics.core.middleware

import com.lannolor.azteca.analytics.core.logging.AnalyticsLogger
import com.lannolor.azteca.analytics.core.model.base.Event
import com.lannolor.azteca.analytics.core.model.base.ScreenEvent
import com.lannolor.azteca.analytics.core.model.base.VideoEvent
import com.lannolor.azteca.analytics.core.model.events.video.LiveWatchCountEvent
import com.lannolor.azteca.analytics.core.model.events.video.VodProgressEvent
import java.util.LinkedHashMap

class Deduper(capacity: Int = 5000) : Middleware {
    /**
     * The map is access-ordered, so a repeated put refreshes a key. removeEldestEntry evicts the
     * least recently seen key once size exceeds capacity.
     */
    private val seen = object : LinkedHashMap<String, Unit>(capacity, 0.75f, true) {
        override fun removeEldestEntry(e: MutableMap.MutableEntry<String, Unit>?) = size > capacity
    }

    override fun handle(e: Event): Event? {
        val key = when (e) {
            // Deduplicación por identidad de vista (evita navegaciones repetidas al mismo screen/video)
            is ScreenEvent ->
                "SV:${e.eventName}:${e.sessionId}:${e.screenName.orEmpty()}:${e.screenClass.orEmpty()}" +
                ":${e.program.orEmpty()}:${e.videoId.orEmpty()}"

            is VodProgressEvent -> {
                // Maps " 50% " and "50" to the same key. A null pct appears as "null" in the key.
                val pct = e.pct?.trim()?.removeSuffix("%")?.trim()
                "VODP:${e.sessionId}:${e.videoId}:$pct"
            }

            // Clave por sesión, video y segundo para LiveWatchCountEvent
            is LiveWatchCountEvent -> "LWC:${e.sessionId}:${e.videoId}:${e.ts / 1000}"

            // Armado genérico por segundo para VideoEvent
            is VideoEvent -> e.eventName + ":" + e.sessionId + ":" + e.videoId + ":" + e.ts / 1000

            // Fallback: usar campos genéricos de Event (eventName, sessionId, ts)
            else -> e.eventName + ":" + e.sessionId + ":-:" + e.ts / 1000
        }

        // Example: LWC events at ts 12000 and 12999 share second 12, so the second one is dropped,
        // while one at 13000 passes.
        val first = seen.put(key, Unit) == null
        if (!first) AnalyticsLogger.d("dedupe", "drop duplicate $key")
        return if (first) e else null
    }
}
