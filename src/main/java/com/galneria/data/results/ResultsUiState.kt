/*
 * An immutable snapshot of the results screen, holding its loading and error state, sections, top
 * tab chips and calendar date selection.
 */
package com.galneria.data.results

/**
 * The defaults describe an idle, empty screen, and the selected index of 0 need not point at a
 * chip while topTabs is empty.
 */
data class ResultsUiState(
    val isLoading: Boolean = false,
    val screenTitle: String? = null,
    val sections: List<ResultSectionUi> = emptyList(),
    val error: String? = null,
    val emptyMessage: String? = null,
    val initialDetailTab: ResultsDetailTab = ResultsDetailTab.RESULTS,
    val topTabs: List<ResultsTopChipUi> = emptyList(),
    val selectedTopTabIndex: Int = 0,
    val selectedTabContentMode: ResultsTopTabContentMode = ResultsTopTabContentMode.STANDARD_RESULTS,
    val selectedWebTabUrl: String? = null,
    val calendarDates: List<ResultsCalendarDateUi> = emptyList(),
    val selectedCalendarDateKey: String? = null,
    val allCalendarSections: List<ResultSectionUi> = emptyList()
)
