/*
 * Passes a results-detail payload through navigation by storing it as JSON text beside a url
 * string.
 */
package com.cyvirix.navigation

import com.galneria.data.results.ResultsDetailNavPayload
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class ResultsDetailRoute(
    val url: String,
    val payloadJson: String,
) {
    /**
     * Uses the default Json settings, so it throws on malformed payloadJson or on keys the payload
     * type lacks.
     */
    fun decodePayload(): ResultsDetailNavPayload =
        Json.decodeFromString(ResultsDetailNavPayload.serializer(), payloadJson)

    companion object {
        fun from(url: String, payload: ResultsDetailNavPayload): ResultsDetailRoute =
            ResultsDetailRoute(url, Json.encodeToString(ResultsDetailNavPayload.serializer(), payload))
    }
}
