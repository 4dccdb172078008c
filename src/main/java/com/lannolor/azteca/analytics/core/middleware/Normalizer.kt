package com.lannolor.azteca.analytics.core.middleware

import android.util.Log
import com.lannolor.azteca.analytics.core.model.base.Event
import com.lannolor.azteca.analytics.core.model.base.VideoEvent

class Normalizer : Middleware {

    /**
     * Trims, lowercases, and turns each run of spaces or underscores into one hyphen: "Hoy
     * _Noticias" becomes "hoy-noticias".
     */
    private fun kebab(s: String?): String? =
        s?.trim()?.lowercase()?.replace(Regex("[ _]+"), "-")

    /**
     * Accepts:
     *  - "HH:MM:SS" or "MM:SS" -> returns as-is
     *  - absolute seconds or milliseconds as a numeric String -> returns "HH:MM:SS"
     * If value is blank/null or unparsable -> returns null
     */
    private fun formatDurationHhMmSs(raw: String?): String? {
        if (raw.isNullOrBlank()) return null

        // If already time-like (contains ':'), keep it.
        if (raw.contains(":")) return raw

        // Try numeric conversion
        val asLong = raw.toLongOrNull() ?: return null
        // Heuristic: values > 10_000 are likely milliseconds; convert to seconds
        val seconds = if (asLong > 10_000L) asLong / 1000L else asLong

        // 10000 is read as seconds (02:46:40), while 10001 is read as ms (00:00:10). 3725 gives
        // 01:02:05. Hours are not capped at 24.
        val hh = seconds / 3600
        val mm = (seconds % 3600) / 60
        val ss = (seconds % 60)

        return String.format("%02d:%02d:%02d", hh, mm, ss)
    }

    override fun handle(e: Event): Event? {
        // Store original values for logging
        val originalProgram = e.program
        val originalPlaylistTitle = e.playlistTitle

        // Normalizaciones requeridas:
        e.countryCode = e.countryCode?.uppercase()      // ISO uppercase
        e.program = kebab(e.program)                    // kebab-case (prevalidado)
        e.playlistTitle = kebab(e.playlistTitle)        // kebab-case (si existe)

        // --- Duration policy ---
        // VOD: ensure HH:MM:SS format; if missing, set to 00:00:00 and log a warning.
        // LIVE: set to "not-set".
        if (e is VideoEvent) {
            val raw = e.videoDuration
            val ct = e.contentType?.trim()?.lowercase()

            // Only "live", after trimming and ignoring case, counts as live. A null or any other
            // contentType takes the VOD path.
            val newDur = when (ct) {
                "live" -> {
                    "not-set"
                }
                else -> { // VOD only
                    val formatted = formatDurationHhMmSs(raw)
                    if (formatted == null) {
                        Log.w(TAG, "Normalizer: VOD video_duration missing for ${e.eventName} videoId=${e.videoId} - setting 00:00:00")
                        "00:00:00"
                    } else formatted
                }
            }

            e.videoDuration = newDur
            if (raw != newDur) {
                Log.d(TAG, "Normalizer: video_duration '${raw}'->'${newDur}' (contentType=${e.contentType})")
            }
        }

        // Changes to country code and duration are ignored here. Only program and playlist decide
        // which log line is written.
        if (originalProgram == e.program && originalPlaylistTitle == e.playlistTitle) {
            Log.d(TAG, "Normalizer: no changes for ${e.eventName}")
            return e
        }

        Log.d(TAG, "Normalizer: program='$originalProgram'->'${e.program}' playlist='$originalPlaylistTitle'->'${e.playlistTitle}'")
        return e
    }
}
