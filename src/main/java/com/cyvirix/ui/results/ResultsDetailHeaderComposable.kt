/*
 * Draws a header row of three equally wide tabs for results, calendar and stats on a white surface
 * whose top corners are rounded. The header keeps no selection state of its own: the caller passes
 * the selected tab in and receives taps through a callback, then recomposes with the new value.
 * Responsive metrics are read once and handed to every tab, so all three share one scale for
 * height, icon size, text size and underline thickness.
 */
package com.cyvirix.ui.results

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.FormatListBulleted
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.galneria.content.appearence.robotoFamily
import com.galneria.data.results.ResultSectionUi
import com.galneria.data.results.ResultsDetailTab
import com.cyvirix.ui.ResponsiveMetrics
import com.cyvirix.ui.rememberResponsiveMetrics

@Composable
fun ResultsDetailHeaderComposable(
    section: ResultSectionUi,
    selectedTab: ResultsDetailTab,
    onTabSelected: (ResultsDetailTab) -> Unit,
) {
    // Read here and passed down, so each tab does not call rememberResponsiveMetrics on its own.
    val metrics = rememberResponsiveMetrics()

    // The two corner arguments fill topStart and topEnd, so only the top corners are rounded and
    // the bottom edge stays square.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(metrics.cardCorner, metrics.cardCorner),
        color = Color.White,
    ) {
        Row(modifier = Modifier.fillMaxWidth()) {
            // The results tab is always enabled, unlike the other two, whose enabled state depends
            // on a section URL.
            DetailHeaderTab(
                title = "Resultados",
                icon = Icons.Outlined.FormatListBulleted,
                selected = selectedTab == ResultsDetailTab.RESULTS,
                enabled = true,
                modifier = Modifier.weight(1f),
                metrics = metrics,
                onClick = { onTabSelected(ResultsDetailTab.RESULTS) },
            )
            // A null, empty or whitespace-only calendarUrl disables this tab, so a disabled button
            // never reaches onTabSelected. Selection is still drawn from selectedTab alone, so a
            // disabled tab can show the underline if the caller selects it.
            DetailHeaderTab(
                title = "Calendario",
                icon = Icons.Outlined.CalendarMonth,
                selected = selectedTab == ResultsDetailTab.CALENDAR,
                enabled = !section.calendarUrl.isNullOrBlank(),
                modifier = Modifier.weight(1f),
                metrics = metrics,
                onClick = { onTabSelected(ResultsDetailTab.CALENDAR) },
            )
            // The label comes from the section and can be long; the tab ellipsizes it to one line
            // rather than widening.
            DetailHeaderTab(
                title = section.statsLabel,
                icon = Icons.Outlined.BarChart,
                selected = selectedTab == ResultsDetailTab.STATS,
                enabled = !section.statsUrl.isNullOrBlank(),
                modifier = Modifier.weight(1f),
                metrics = metrics,
                onClick = { onTabSelected(ResultsDetailTab.STATS) },
            )
        }
    }
}

/**
 * One cell of the header: a clickable icon and label, with an underline drawn over its bottom edge
 * when selected.
 */
@Composable
private fun DetailHeaderTab(
    title: String,
    icon: ImageVector,
    selected: Boolean,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    metrics: ResponsiveMetrics,
    onClick: () -> Unit,
) {
    val activeColor = Color(0xFF8F8F8F)
    val inactiveColor = Color.White
    val dividerColor = Color(0xFF9E9E9E)

    // BottomCenter alignment makes the underline overlay the bottom of the button instead of
    // adding height below it.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.BottomCenter,
    ) {
        // requiredHeightIn ignores incoming constraints; the scaled minimum is clamped, e.g. scale
        // 1.0 gives 48dp, 1.5 gives 72dp clamped to 56dp, and 0.8 gives 38.4dp raised to 44dp.
        TextButton(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth()
                .requiredHeightIn(
                    min = (48f * metrics.scale).dp.coerceIn(44.dp, 56.dp),
                ),
            enabled = enabled,
            contentPadding = PaddingValues(horizontal = 0.dp),
        ) {
            // Tint depends only on enabled, not on selected; the underline alone marks the
            // selected tab.
            val iconTint = when {
                !enabled -> inactiveColor
                else -> activeColor
            }
            val textColor = when {
                !enabled -> inactiveColor
                else -> activeColor
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = title,
                    modifier = Modifier.size(metrics.iconSize),
                    tint = iconTint,
                )

                Spacer(modifier = Modifier.width(2.dp))

                Text(
                    text = title,
                    color = textColor,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = TextStyle(fontSize = metrics.titleText, fontWeight = FontWeight.Normal, fontFamily = robotoFamily),
                )
            }
        }

        // The underline spans three quarters of the tab width. Its thickness is 3dp times scale,
        // clamped to 2..4dp, so scale 0.5 gives 1.5dp raised to 2dp.
        if (selected) {
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth(0.75f)
                    .align(Alignment.BottomCenter),
                thickness = (3f * metrics.scale).dp.coerceIn(2.dp, 4.dp),
                color = dividerColor,
            )
        }

    }
}

@Preview
@Composable
private fun ResultsDetailHeaderComposablePreview() {
    // All URLs are empty here, so the preview shows the calendar and stats tabs disabled next to a
    // selected results tab.
    val section = ResultSectionUi(
        id = "1",
        title = "México - Liga MX",
        viewAllUrl = "",
        statsUrl = "",
        calendarUrl = "",
        statsLabel = "Estadísticas",
    )

    ResultsDetailHeaderComposable(
        section = section,
        selectedTab = ResultsDetailTab.RESULTS,
        onTabSelected = {},
    )
}
