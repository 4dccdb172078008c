/*
 * Top-level results calendar payload mapped by Gson: matches arrive under "data", alongside a
 * title, header entries and calendar tabs.
 */
package com.galneria.data.results

import com.google.gson.annotations.SerializedName

/**
 * The lists default to empty rather than null.
 */
data class ResultsCalendarResponse(
    @SerializedName("data")
    val items: List<ResultMatchDto> = emptyList(),
    @SerializedName("titulo")
    val title: String? = null,
    @SerializedName("cabecera")
    val header: List<ResultsCalendarHeaderDto> = emptyList(),
    @SerializedName("calendario")
    val calendarTabs: List<ResultsCalendarDateDto> = emptyList(),
)
