/*
 * Carries a promo argument through navigation as JSON text, with an optional headline beside it.
 */
package com.cyvirix.navigation

import com.galneria.data.local.PromoNavArg
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class WebResultsRoute(
    val promoJson: String,
    val headline: String? = null,
) {
    /**
     * Reverses from using the same serializer and default Json, so a promo survives the round
     * trip.
     */
    fun decodePromo(): PromoNavArg =
        Json.decodeFromString(PromoNavArg.serializer(), promoJson)

    companion object {
        fun from(promo: PromoNavArg, headline: String? = null): WebResultsRoute =
            WebResultsRoute(Json.encodeToString(PromoNavArg.serializer(), promo), headline)
    }
}
