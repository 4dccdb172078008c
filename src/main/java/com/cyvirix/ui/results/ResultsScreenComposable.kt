/*
 * Renders the results screen as one of three views. A centered spinner shows during a first load.
 * A single-section detail container shows when isDetail is set and sections exist. Otherwise a
 * scrolling list shows, with optional sticky filter chips, a date strip, and either an embedded
 * web page or section cards. All content comes from the ResultsUiState argument, and user actions
 * leave only through the callback parameters. Both non-loading views sit inside pull-to-refresh,
 * driven by isRefreshing and onRefresh.
 */
package com.cyvirix.ui.results

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galneria.content.HorizontalChipComposable
import com.galneria.data.local.Screens
import com.galneria.data.results.ResultMatchUi
import com.galneria.data.results.ResultSectionUi
import com.galneria.data.results.ResultsCalendarDateUi
import com.galneria.data.results.ResultsDetailTab
import com.galneria.data.results.ResultsTopTabContentMode
import com.galneria.data.results.ResultsUiState
import com.galneria.utils.ui.WebViewComposable
import com.cyvirix.ui.rememberResponsiveMetrics

/**
 * The ExperimentalFoundationApi opt-in is needed for the stickyHeader call in the list branch.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun ResultsScreenComposable(
    bottomPadding: Dp,
    uiState: ResultsUiState,
    isDetail: Boolean = false,
    topTabs: List<Screens> = emptyList(),
    selectedTopTabIndex: Int = 0,
    onTopTabSelected: (index: Int, menuId: Int?) -> Unit = { _, _ -> },
    onCalendarDateSelected: (String) -> Unit = {},
    isRefreshing: Boolean = false,
    refreshTrigger: Long = 0L,
    onRefresh: () -> Unit = {},
    onOpenMatchDetail: (matchId: String) -> Unit,
    onOpenViewAll: (ResultSectionUi) -> Unit,
    onOpenCalendar: (ResultSectionUi) -> Unit,
    onOpenStats: (ResultSectionUi) -> Unit
) {
    val metrics = rememberResponsiveMetrics()
    // True when anything renderable exists. For example, isLoading true with two calendar dates
    // and no sections still gives true, so the list branch shows instead of the spinner.
    val hasStructuredData = uiState.sections.isNotEmpty() ||
        !uiState.selectedWebTabUrl.isNullOrBlank() ||
        uiState.calendarDates.isNotEmpty()

    // This background color is repeated on the sticky header box below, so the header blends with
    // the screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF041B36)),
        contentAlignment = Alignment.TopStart
    ) {
        // The spinner needs all three conditions. Without the isRefreshing check, a
        // pull-to-refresh on an empty screen would swap the refresh indicator for a full-screen
        // spinner.
        if (uiState.isLoading && !hasStructuredData && !isRefreshing) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else if (isDetail && uiState.sections.isNotEmpty()) {
            // Pull-to-refresh is set up the same way here and in the list branch, so refreshing
            // behaves alike in both views.
            PullToRefreshBox(
                isRefreshing = isRefreshing,
                onRefresh = onRefresh,
                modifier = Modifier.fillMaxSize()
            ) {
                // Only the first section is passed on and any further sections are not rendered.
                // The branch condition guarantees the list is non-empty, so first() cannot throw
                // here.
                ResultsDetailContainerComposable(
                    title = uiState.screenTitle,
                    section = uiState.sections.first(),
                    bottomPadding = bottomPadding,
                    initialTab = uiState.initialDetailTab,
                    onOpenMatchDetail = onOpenMatchDetail
                )
            }
        } else {
            // This branch is also reached when isDetail is true but sections is empty.
            PullToRefreshBox(
                isRefreshing = isRefreshing,
                onRefresh = onRefresh,
                modifier = Modifier.fillMaxSize()
            ) {
                // The bottom padding keeps the last items clear of the bottomPadding area.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = bottomPadding),
                    verticalArrangement = Arrangement.spacedBy(metrics.itemSpacing)
                ) {
                    // The chip row is pinned at the top while the list scrolls beneath it. It is
                    // added only when topTabs is non-empty.
                    if (topTabs.isNotEmpty()) {
                        stickyHeader {
                            // The opaque background keeps items that scroll under the pinned chips
                            // from showing through.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color(0xFF041B36))
                                    .padding(bottom = 4.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                // The selection callback is passed straight through, so the chip
                                // composable supplies both the index and the menu id.
                                HorizontalChipComposable(
                                    title = "Filtrar resultados por",
                                    chipDataList = topTabs,
                                    selectedTabIndex = selectedTopTabIndex,
                                    onChipSelected = onTopTabSelected
                                )
                            }
                        }
                    }
                    // The date strip shows only in CALENDAR_BY_DATE mode with at least one date.
                    // Section cards can still follow it through the else branch below, because
                    // that mode is not WEB.
                    if (uiState.selectedTabContentMode == ResultsTopTabContentMode.CALENDAR_BY_DATE &&
                        uiState.calendarDates.isNotEmpty()
                    ) {
                        item {
                            ResultsCalendarDateStripComposable(
                                dates = uiState.calendarDates,
                                selectedKey = uiState.selectedCalendarDateKey,
                                onDateSelected = onCalendarDateSelected
                            )
                        }
                    }
                    // A web page and section cards never show together. In WEB mode with a
                    // non-blank URL the sections are hidden. In WEB mode with a null or blank URL,
                    // the code falls through to the sections.
                    if (uiState.selectedTabContentMode == ResultsTopTabContentMode.WEB &&
                        !uiState.selectedWebTabUrl.isNullOrBlank()
                    ) {
                        item {
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = metrics.horizontalPadding),
                                shape = RoundedCornerShape(28.dp)
                            ) {
                                // The check above guarantees the URL is non-null and non-blank
                                // here, so toString() passes the URL text unchanged.
                                WebViewComposable(
                                    url = uiState.selectedWebTabUrl.toString(),
                                    modifier = Modifier.padding(12.dp)
                                )
                            }
                        }
                    } else if (uiState.sections.isNotEmpty()) {
                        // Section ids serve as item keys, so they must be unique within the list.
                        // Compose lazy lists throw on duplicate keys. The keys also keep each card
                        // tied to its section when the list changes.
                        items(
                            count = uiState.sections.size,
                            key = { index -> uiState.sections[index].id }
                        ) { index ->
                            ResultSectionCard(
                                section = uiState.sections[index],
                                onOpenMatchDetail = onOpenMatchDetail,
                                onOpenViewAll = onOpenViewAll,
                                onOpenCalendar = onOpenCalendar,
                                onOpenStats = onOpenStats
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The sample state has one section, so hasStructuredData is true and the spinner cannot appear.
 * isDetail keeps its false default, so the list branch renders.
 */
@Preview(showBackground = true)
@Composable
private fun ResultsScreenComposablePreview() {
    // Two calendar dates are included, with the first one selected. These appear only if the
    // state's content mode is CALENDAR_BY_DATE.
    val state = ResultsUiState(
        sections = listOf(
            ResultSectionUi(
                id = "1",
                title = "México - Liga MX",
                viewAllUrl = "",
                calendarUrl = "",
                statsUrl = "",
                items = listOf(
                    ResultMatchUi.Soccer(
                        id = "m1",
                        tournament = "LMX - Clausura 2026 - Jornada 12",
                        homeName = "FC Juárez",
                        homeLogo = "",
                        homeScore = "2",
                        awayName = "Tigres",
                        awayLogo = "",
                        awayScore = "1",
                        homeWinner = true,
                        awayWinner = false,
                        isDraw = false,
                        statusText = "Resultado final",
                        dateText = "Mar 22 19:06",
                        detailUrl = null
                    )
                )
            )
        ),
        calendarDates = listOf(
            ResultsCalendarDateUi(key = "1", title = "Hoy", isToday = true),
            ResultsCalendarDateUi(key = "2", title = "Mañana", isToday = false)
        ),
        selectedCalendarDateKey = "1",
        initialDetailTab = ResultsDetailTab.RESULTS
    )
    // Three chips are supplied, so the sticky filter header is drawn, with the first chip
    // selected. All callbacks are no-ops.
    ResultsScreenComposable(
        bottomPadding = 0.dp,
        uiState = state,
        topTabs = listOf(
            Screens(source = "", title = "Fut Azteca"),
            Screens(source = "", title = "Fut Internacional"),
            Screens(source = "", title = "NFL")
        ),
        selectedTopTabIndex = 0,
        onTopTabSelected = { _, _ -> },
        onCalendarDateSelected = {},
        isRefreshing = false,
        refreshTrigger = 0L,
        onRefresh = {},
        onOpenMatchDetail = {},
        onOpenViewAll = {},
        onOpenCalendar = {},
        onOpenStats = {}
    )
}
