/*
 * Serializable enum naming the results, calendar and stats detail tabs.
 */
package com.galneria.data.results

import kotlinx.serialization.Serializable

@Serializable
enum class ResultsDetailTab {
    RESULTS, CALENDAR, STATS
}
