/*
 * Gson model wrapping the results tab catalog under the "data" key.
 */
package com.galneria.data.results

import com.google.gson.annotations.SerializedName

data class ResultsTabsResponse(
    @SerializedName("data")
    val tabs: List<ResultsTopTabDto> = emptyList()
)
