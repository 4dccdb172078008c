/*
 * Gson model of the main results payload: an ultimaGeneracion string plus result sections under
 * "data".
 */
package com.galneria.data.results

import com.google.gson.annotations.SerializedName

data class ResultsMainResponse(
    @SerializedName("ultimaGeneracion")
    val generatedAt: String? = null,
    @SerializedName("data")
    val sections: List<ResultSectionDto> = emptyList()
)
