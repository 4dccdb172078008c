/*
 * Renders one results section as a dark full-screen column with an optional title and a white card
 * holding a tab header and a single content pane. The tab list comes from the section: results
 * always, calendar and stats only when their URLs are non-blank. The selected tab lives in
 * saveable state, is handed to ResultsDetailHeaderComposable and is changed through its callback,
 * and a launched effect moves it back to results when the list no longer contains it. The results
 * pane lists match rows that pass a non-blank detail URL to the caller; the other panes load their
 * URL in WebViewComposable.
 */
package com.cyvirix.ui.results

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galneria.content.appearence.robotoFamily
import com.galneria.data.results.ResultMatchUi
import com.galneria.data.results.ResultSectionUi
import com.galneria.data.results.ResultsDetailTab
import com.galneria.utils.ui.WebViewComposable
import com.cyvirix.ui.rememberResponsiveMetrics

@Composable
fun ResultsDetailContainerComposable(
    title: String?,
    section: ResultSectionUi,
    bottomPadding: Dp,
    initialTab: ResultsDetailTab = ResultsDetailTab.RESULTS,
    onOpenMatchDetail: (String) -> Unit
) {
    val metrics = rememberResponsiveMetrics()
    // Rebuilt only when the id or either URL changes, always in the order results, calendar,
    // stats; for example a blank calendarUrl with a set statsUrl gives [RESULTS, STATS].
    val tabs = remember(section.id, section.calendarUrl, section.statsUrl) {
        buildList {
            add(ResultsDetailTab.RESULTS)
            if (!section.calendarUrl.isNullOrBlank()) add(ResultsDetailTab.CALENDAR)
            if (!section.statsUrl.isNullOrBlank()) add(ResultsDetailTab.STATS)
        }
    }

    // Keyed on section id and initial tab, so a new section or a new initial tab starts fresh; an
    // initialTab of CALENDAR with a null calendarUrl starts on RESULTS instead.
    val selectedTab = rememberSaveable(section.id, initialTab) {
        mutableStateOf(if (tabs.contains(initialTab)) initialTab else ResultsDetailTab.RESULTS)
    }

    // Fall back to the results tab when the selected one is no longer available
    LaunchedEffect(section.id, section.calendarUrl, section.statsUrl) {
        // Needed because a URL can turn blank while the section id stays the same, which leaves
        // the saved selection pointing at a tab that is no longer in the list.
        if (!tabs.contains(selectedTab.value)) {
            selectedTab.value = ResultsDetailTab.RESULTS
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF041B36))
            .padding(horizontal = metrics.horizontalPadding, vertical = metrics.verticalPadding)
    ) {
        if (!title.isNullOrBlank()) {
            Text(
                text = title,
                color = Color.White,
                style = TextStyle(
                    fontSize = metrics.titleText,
                    fontWeight = FontWeight.Bold,
                    fontFamily = robotoFamily
                ),
                modifier = Modifier.padding(bottom = metrics.itemSpacing)
            )
        }

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = bottomPadding),
            shape = RoundedCornerShape(metrics.cardCorner)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White)
            ) {
                val selected = selectedTab.value
                ResultsDetailHeaderComposable(
                    section = section,
                    selectedTab = selected,
                    onTabSelected = { selectedTab.value = it }
                )

                when (selectedTab.value) {
                    ResultsDetailTab.RESULTS -> {
                        LazyColumn(
                            modifier = Modifier.fillMaxWidth(),
                            contentPadding = PaddingValues(
                                start = metrics.horizontalPadding,
                                top = metrics.verticalPadding,
                                end = metrics.horizontalPadding,
                                bottom = 0.dp
                            )
                        ) {
                            // Rows are keyed by item id, so ids must be distinct within a section,
                            // as LazyColumn rejects duplicate keys.
                            items(
                                count = section.items.size,
                                key = { index -> section.items[index].id }
                            ) { index ->
                                val item = section.items[index]
                                // A tap does nothing when detailUrl is null or blank; otherwise
                                // the URL itself goes to onOpenMatchDetail.
                                ResultMatchRow(
                                    item = item,
                                    onClick = {
                                        item.detailUrl?.takeIf { it.isNotBlank() }?.let(onOpenMatchDetail)
                                    }
                                )
                                // Drawn under every row, including the last, inset to line up with
                                // the list's content padding.
                                HorizontalDivider(
                                    modifier = Modifier.padding(horizontal = metrics.horizontalPadding),
                                    color = Color(0xFFE5E5E5)
                                )
                            }
                            // Supplies the bottom gap at the end of the list, since the content
                            // padding sets its bottom to zero.
                            item {
                                Spacer(modifier = Modifier.height(metrics.verticalPadding))
                            }
                        }
                    }

                    ResultsDetailTab.CALENDAR -> {
                        val calendarUrl = section.calendarUrl
                        // Checked again because the selection can still name this tab for a frame
                        // before the effect resets it; with no URL the pane stays empty.
                        if (!calendarUrl.isNullOrBlank()) {
                            WebViewComposable(url = calendarUrl)
                        }
                    }

                    ResultsDetailTab.STATS -> {
                        val statsUrl = section.statsUrl
                        if (!statsUrl.isNullOrBlank()) {
                            WebViewComposable(url = statsUrl)
                        }
                    }
                }
            }
        }
    }
}

@Preview
@Composable
private fun ResultsDetailContainerComposablePreview() {
    // Blank calendar and stats URLs here mean the header only offers the results tab.
    ResultsDetailContainerComposable(
        title = "México - Liga MX",
        section = ResultSectionUi(
            "detail",
            "México - Liga MX",
            "",
            "",
            "",
            items = listOf(
                ResultMatchUi.Soccer(
                    "m1",
                    "Temporada regular | Fecha 3",
                    "FC Juárez", "", "1", "Atl. San Luis", "", "0",
                    true, false, false, "Resultado final", "Jue-20 | 21:00 hrs", null
                )
            )
        ),
        bottomPadding = 0.dp,
        initialTab = ResultsDetailTab.RESULTS,
        onOpenMatchDetail = { }
    )
}
