/*
 * Maps two kinds of promo into the player's VideoContentData using the same field rules:
 * description falls back to title, a blank permanent link or section becomes null, section also
 * fills contentId, a null or blank site becomes a fixed channel name, and only an empty headline
 * drops the playlist title. Both mappers log their ad tag first and share parseDurationToMs for
 * the duration.
 */
package com.galneria.content.components

import android.util.Log
import com.galneria.content.contracts.IContentPromo
import com.galneria.data.local.Promos
import com.cyvirix.video.VideoContentData

private const val VAST_TAG = "VAST_TRACK"

/**
 * Extensión para [Promos] → [VideoContentData].
 * Los campos en blank se pasan como null.
 */
fun Promos.toVideoContentData(
    url: String,
    isLive: Boolean = false,
    description: String? = null,
    headline: String? = null
): VideoContentData {
    Log.d(VAST_TAG, "[Promos] title=$title | mainMedia=${mainMedia != null} | vast=${mainMedia?.vast}")
    // The ad tag comes from mainMedia, so a promo without mainMedia gets a null adTagUrl.
    return VideoContentData(
        url = url,
        title = title,
        description = description ?: title,
        thumbnailUrl = image,
        isLive = isLive,
        adTagUrl = mainMedia?.vast,
        durationMs = parseDurationToMs(durationTime),
        linkPermanente = linkPermanente.takeIf { it.isNotBlank() },
        channel = site.takeIf { !it.isNullOrBlank() } ?: "Azteca Deportes",
        section = section.takeIf { it.isNotBlank() },
        contentId = section.takeIf { it.isNotBlank() },
        playlistTitle = headline?.takeIf { it.isNotEmpty() }
    )
}

/**
 * Extensión para [IContentPromo] → [VideoContentData].
 * Los campos en blank se pasan como null.
 */
fun IContentPromo.toVideoContentData(
    url: String,
    isLive: Boolean = false,
    description: String? = null,
    headline: String? = null
): VideoContentData {
    Log.d(VAST_TAG, "[IContentPromo] title=$title | vastTag=$vastTag")
    return VideoContentData(
        url = url,
        title = title,
        description = description ?: title,
        thumbnailUrl = image,
        isLive = isLive,
        adTagUrl = vastTag,
        durationMs = parseDurationToMs(durationTime),
        linkPermanente = permanentLink.takeIf { it.isNotBlank() },
        channel = site.takeIf { !it.isNullOrBlank() } ?: "Azteca Deportes",
        section = section.takeIf { it.isNotBlank() },
        contentId = section.takeIf { it.isNotBlank() },
        playlistTitle = headline?.takeIf { it.isNotEmpty() }
    )
}

/**
 * Convierte una cadena de duración ("MM:SS" o "HH:MM:SS") a milisegundos.
 * Devuelve 0L si el formato es inválido o la cadena está vacía.
 */
fun parseDurationToMs(durationTime: String?): Long {
    // Null, empty and whitespace-only input all give 0 before any parsing.
    if (durationTime.isNullOrBlank()) return 0L
    return try {
        val parts = durationTime.trim().split(":")
        when (parts.size) {
            // For "05:30" this is (5 * 60 + 30) * 1000 = 330000.
            2 -> (parts[0].toLong() * 60 + parts[1].toLong()) * 1000L
            // For "1:02:03" this is (3600 + 120 + 3) * 1000 = 3723000; one part such as "90", or
            // four parts, falls to the else branch and gives 0.
            3 -> (parts[0].toLong() * 3600 + parts[1].toLong() * 60 + parts[2].toLong()) * 1000L
            else -> 0L
        }
    } catch (e: NumberFormatException) {
        // A part that is not a whole number, such as "5:3a", ends here and also gives 0.
        0L
    }
}
