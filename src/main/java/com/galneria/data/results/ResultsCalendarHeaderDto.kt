/*
 * Holds one header entry of a results calendar response, which Gson maps from Spanish-keyed JSON
 * fields.
 */
package com.galneria.data.results

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable strings that default to null, so any header key may be absent.
 */
data class ResultsCalendarHeaderDto(
    @SerializedName("titulo")
    val title: String? = null,
    @SerializedName("verTodos")
    val viewAllUrl: String? = null,
    @SerializedName("calendario")
    val calendarUrl: String? = null,
    @SerializedName("estadisticas")
    val statsUrl: String? = null,
    @SerializedName("contenido")
    val contentUrl: String? = null,
    @SerializedName("tipocontenido")
    val contentType: String? = null,
)
