package com.cyvirix.navigation

import com.galneria.data.data.CustomizableContentCategories
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Navigation route for the country/sport selection destination.
 *
 * [sportsJson] → kotlinx.serialization JSON of [CustomizableContentCategories].
 * [idSelected] → id of the selected entry.
 */
@Serializable
data class CountrySportSelectionRoute(
    val sportsJson: String,
    val idSelected: String,
) {
    /**
     * Decodes [sportsJson] back to a [CustomizableContentCategories].
     */
    fun decodeSports(): CustomizableContentCategories =
        Json.decodeFromString(CustomizableContentCategories.serializer(), sportsJson)

    /**
     * The categories are stored as a JSON string, so every route field is a plain String. The
     * default Json throws on malformed text or unknown keys, so build routes through from.
     */
    companion object {
        /**
         * Builds a typed [CountrySportSelectionRoute] from a [CustomizableContentCategories]
         * and the selected [idSelected].
         */
        fun from(sports: CustomizableContentCategories, idSelected: String) = CountrySportSelectionRoute(
            sportsJson = Json.encodeToString(CustomizableContentCategories.serializer(), sports),
            idSelected = idSelected,
        )
    }
}
