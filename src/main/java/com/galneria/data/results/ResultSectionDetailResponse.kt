/*
 * Gson model of a results section response; its fields are nullable and items default to an empty
 * list.
 */
package com.galneria.data.results

import com.google.gson.annotations.SerializedName

data class ResultSectionDetailResponse(
    @SerializedName("titulo") val title: String? = null,
    @SerializedName("ultimaGeneracion") val generatedAt: String? = null,
    @SerializedName("verTodos") val viewAllUrl: String? = null,
    @SerializedName("calendario") val calendarUrl: String? = null,
    @SerializedName("estadisticas") val statsUrl: String? = null,
    @SerializedName("data") val items: List<ResultMatchDto> = emptyList()
)
