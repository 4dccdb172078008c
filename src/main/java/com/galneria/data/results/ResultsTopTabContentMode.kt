/*
 * The three ways a results top tab can present its content.
 */
package com.galneria.data.results

enum class ResultsTopTabContentMode {
    STANDARD_RESULTS,
    CALENDAR_BY_DATE,
    WEB
}
