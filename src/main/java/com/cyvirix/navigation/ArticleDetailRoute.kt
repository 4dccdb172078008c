package com.cyvirix.navigation

import com.galneria.data.local.PromoNavArg
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Navigation route for the article detail destination.
 *
 * [promoJson] → kotlinx.serialization JSON of [PromoNavArg].
 * [headline]  → optional display headline; may be null.
 */
@Serializable
data class ArticleDetailRoute(
    val promoJson: String,
    val headline: String? = null,
) {
    /**
     * Decodes [promoJson] back to a [PromoNavArg].
     */
    fun decodePromo(): PromoNavArg =
        Json.decodeFromString(PromoNavArg.serializer(), promoJson)

    /**
     * from and decodePromo both use the default Json instance, so a route built here always
     * decodes back. Changing the configuration on only one side breaks that round trip.
     */
    companion object {
        /**
         * Builds a typed [ArticleDetailRoute] from a [PromoNavArg].
         * The caller can pass an optional [headline].
         */
        fun from(promo: PromoNavArg, headline: String? = null) = ArticleDetailRoute(
            promoJson = Json.encodeToString(PromoNavArg.serializer(), promo),
            headline = headline,
        )
    }
}
