/*
 * Calendar date for display; key and title are required, and it is not today by default.
 */
package com.galneria.data.results

data class ResultsCalendarDateUi(
    val key: String,
    val title: String,
    val isToday: Boolean = false
)
