/*
 * Gson model of one calendar date entry.
 */
package com.galneria.data.results

import com.google.gson.annotations.SerializedName

data class ResultsCalendarDateDto(
    @SerializedName("titulo") val title: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("key") val key: String? = null,
    @SerializedName(value = "hoy", alternate = ["inicial"]) val today: String? = null
)
