/*
 * UI model for one top results chip. ResultsMapper.mapTopTabs fills it, always with a non-blank
 * contentUrl.
 */
package com.galneria.data.results

data class ResultsTopChipUi(
    val id: String,
    val title: String,
    val contentUrl: String,
    val contentType: String? = null,
    val firebaseScreen: String? = null,
    val contentMode: ResultsTopTabContentMode = ResultsTopTabContentMode.STANDARD_RESULTS
)
