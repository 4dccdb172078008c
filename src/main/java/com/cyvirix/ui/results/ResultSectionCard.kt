package com.cyvirix.ui.results

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import com.galneria.content.appearence.robotoFamily
import com.galneria.data.results.ResultMatchUi
import com.galneria.data.results.ResultSectionUi
import com.cyvirix.ui.rememberResponsiveMetrics

/**
 * onOpenMatchDetail receives the match's detail URL string. The other three callbacks receive the
 * whole section, so the caller picks which of its URLs to use.
 */
@Composable
internal fun ResultSectionCard(
    section: ResultSectionUi,
    onOpenMatchDetail: (String) -> Unit,
    onOpenViewAll: (ResultSectionUi) -> Unit,
    onOpenCalendar: (ResultSectionUi) -> Unit,
    onOpenStats: (ResultSectionUi) -> Unit,
) {
    // Read once and reused for the outer card padding, the header padding, the inset of the row
    // dividers and every font and icon size below.
    val metrics = rememberResponsiveMetrics()

    // The card gets start, end and bottom padding but no top padding, so cards stacked in a list
    // are separated only by each card's bottom gap.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = metrics.horizontalPadding,
                end = metrics.horizontalPadding,
                bottom = metrics.verticalPadding,
            ),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        shape = RoundedCornerShape(metrics.cardCorner),
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = metrics.horizontalPadding,
                        end = metrics.horizontalPadding,
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the title take all width the button leaves free, which pushes
                // the button to the end of the row. A long title is cut to one ellipsized line
                // instead of squeezing the button.
                Text(
                    text = section.title,
                    color = Color(0xFF1D1D1D),
                    style = TextStyle(
                        fontSize = metrics.titleText,
                        fontWeight = FontWeight.Bold,
                        fontFamily = robotoFamily,
                    ),
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )

                // isNullOrBlank hides the button for a null URL, an empty one and a
                // whitespace-only one alike.
                if (!section.viewAllUrl.isNullOrBlank()) {
                    TextButton(
                        onClick = { onOpenViewAll(section) },
                        modifier = Modifier.padding(start = metrics.smallSpacing),
                    ) {
                        Text(
                            text = "Ver todos",
                            color = Color(0xFFA2A2A2),
                            style = TextStyle(
                                fontSize = metrics.bodyText,
                                fontWeight = FontWeight.Normal,
                                fontFamily = robotoFamily,
                            ),
                            maxLines = 1,
                        )
                    }
                }
            }

            // Full-width divider between the header and the first row. Dividers between rows
            // further down use a different colour and are inset.
            HorizontalDivider(color = Color(0xFFE7E7E7))

            // The index is used only to decide whether a divider follows this row.
            section.items.forEachIndexed { index, match ->
                ResultMatchRow(
                    item = match,
                    // Only matches with a usable detail link are opened
                    onClick = { match.detailUrl?.takeIf { it.isNotBlank() }?.let { onOpenMatchDetail(it) } },
                )
                // With three items lastIndex is 2, so dividers are drawn after indices 0 and 1,
                // giving two dividers and none after the last row. With one item no divider is
                // drawn, and an empty list draws no rows at all.
                if (index < section.items.lastIndex) {
                    HorizontalDivider(
                        color = Color(0xFFE5E5E5),
                        modifier = Modifier.padding(horizontal = metrics.horizontalPadding),
                    )
                }
            }

            // Both flags are computed once and drive both the footer's presence and each of its
            // buttons, using the same blank rule as the header button.
            val showCalendar = !section.calendarUrl.isNullOrBlank()
            val showStats = !section.statsUrl.isNullOrBlank()

            // When neither URL is usable, the footer and its top divider are both skipped, so the
            // card ends directly after the last match row.
            if (showCalendar || showStats) {
                HorizontalDivider(color = Color(0xFFE7E7E7))
                // The footer row has no padding or weights, so the buttons sit at the start in
                // fixed order, calendar first and then stats.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (showCalendar) {
                        TextButton(onClick = { onOpenCalendar(section) }) {
                            // The icon's content description repeats the visible label, so screen
                            // readers announce the same word that is shown.
                            Icon(
                                imageVector = Icons.Outlined.CalendarMonth,
                                contentDescription = "Calendario",
                                tint = Color(0xFF8F8F8F),
                                modifier = Modifier.size(metrics.iconSize),
                            )
                            Spacer(modifier = Modifier.width(metrics.smallSpacing))
                            Text(
                                text = "Calendario",
                                color = Color(0xFF8F8F8F),
                                style = TextStyle(
                                    fontSize = metrics.bodyText,
                                    fontWeight = FontWeight.Normal,
                                    fontFamily = robotoFamily,
                                ),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }

                    if (showStats) {
                        TextButton(onClick = { onOpenStats(section) }) {
                            // Unlike the fixed calendar text, the stats wording comes from the
                            // section's statsLabel. It serves as both the icon description and the
                            // visible label.
                            Icon(
                                imageVector = Icons.Outlined.BarChart,
                                contentDescription = section.statsLabel,
                                tint = Color(0xFF8F8F8F),
                                modifier = Modifier.size(metrics.iconSize),
                            )
                            Spacer(modifier = Modifier.width(metrics.smallSpacing))
                            Text(
                                text = section.statsLabel,
                                color = Color(0xFF8F8F8F),
                                style = TextStyle(
                                    fontSize = metrics.bodyText,
                                    fontWeight = FontWeight.Normal,
                                    fontFamily = robotoFamily,
                                ),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The preview fixes a 411dp by 891dp device so the card renders at a phone width.
 */
@Preview(showBackground = true, device = "spec:width=411dp,height=891dp")
@Composable
private fun ResultSectionCardPreview() {
    // All three section URLs are empty, so the preview shows only the title in the header and no
    // footer. The match's detailUrl is null, so tapping its row does nothing.
    val section = ResultSectionUi(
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
                detailUrl = null,
            )
        ),
    )

    // The callbacks are no-ops because the preview only renders the layout.
    ResultSectionCard(
        section = section,
        onOpenMatchDetail = {},
        onOpenViewAll = {},
        onOpenCalendar = {},
        onOpenStats = {},
    )
}
