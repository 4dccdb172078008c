/*
 * Holds a country value, null when it is absent.
 */
package com.valnolio.inthegametv.data.model

data class GeoResponse(
    val country: String?
)
