/*
 * Gson model of one results section, using the detail response's JSON names but without its
 * generation timestamp.
 */
package com.galneria.data.results

import com.google.gson.annotations.SerializedName

data class ResultSectionDto(
    @SerializedName("titulo") val title: String? = null,
    @SerializedName("verTodos") val viewAllUrl: String? = null,
    @SerializedName("calendario") val calendarUrl: String? = null,
    @SerializedName("estadisticas") val statsUrl: String? = null,
    @SerializedName("data") val items: List<ResultMatchDto> = emptyList()
)
