/*
 * Carries the results detail screen's arguments as a kotlinx-serializable payload, with initialTab
 * defaulting to RESULTS.
 */
package com.galneria.data.results

import kotlinx.serialization.Serializable

@Serializable
data class ResultsDetailNavPayload(
    val title: String,
    val viewAllUrl: String?,
    val calendarUrl: String?,
    val statsUrl: String?,
    val statsLabel: String,
    val initialTab: ResultsDetailTab = ResultsDetailTab.RESULTS,
)
