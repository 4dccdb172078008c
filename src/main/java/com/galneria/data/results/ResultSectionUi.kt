/*
 * Display model for a results section; unlike the DTOs, it needs an id and a non-null title.
 */
package com.galneria.data.results

data class ResultSectionUi(
    val id: String,
    val title: String,
    val viewAllUrl: String? = null,
    val calendarUrl: String? = null,
    val statsUrl: String? = null,
    val statsLabel: String = "Estadísticas",
    val items: List<ResultMatchUi> = emptyList(),
    val filterKey: String? = null
)
