/*
 * Draws one baseball result as a clickable row: a tournament label, then a three-label column
 * header over two team lines (home first, then away), a winner-marker strip, a thin divider and a
 * status/date block. BaseballMatchRow works out every size once from the responsive scale and
 * passes it down, so the header, both team lines, the marker and the divider share the same
 * heights. BaseballWinnerMarker rebuilds the vertical layout from those same heights to place its
 * arrow beside the winning line. Missing text falls back to an empty string or "-".
 */
package com.cyvirix.ui.results

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.galneria.content.appearence.robotoFamily
import com.galneria.data.results.ResultMatchUi
import com.cyvirix.ui.ResponsiveMetrics
import com.cyvirix.ui.rememberResponsiveMetrics

@Composable
fun BaseballMatchRow(item: ResultMatchUi.Baseball, onClick: () -> Unit) {
    // Each size below is the base size times the scale, clamped to a range, so very small or very
    // large scales stay readable.
    val responsive = rememberResponsiveMetrics()
    val logoSize = (24.dp * responsive.scale).coerceIn(20.dp, 28.dp)
    val scoreCellWidth = (26.dp * responsive.scale).coerceIn(22.dp, 30.dp)
    val scoreCellSpacing = (2.dp * responsive.scale).coerceIn(1.dp, 4.dp)
    // At scale 1 this is 26 * 3 + 2 * 2 = 82dp. At scale 1.2 the cell clamps to 30dp and the
    // spacing becomes 2.4dp, giving 94.8dp. The header row and both team lines use this same
    // width, so the labels sit over their cells.
    val scoreBlockWidth = (scoreCellWidth * 3 + scoreCellSpacing * 2).coerceIn(72.dp, 100.dp)
    val winnerMarkerWidth = (14.dp * responsive.scale).coerceIn(12.dp, 18.dp)
    val centerDividerGap = (10.dp * responsive.scale).coerceIn(8.dp, 14.dp)
    // The clamp keeps this between 88dp and 90dp: any scale of 1 or less gives 88dp, and about
    // 1.03 or more gives 90dp.
    val statusBlockWidth = (88.dp * responsive.scale).coerceIn(88.dp, 90.dp)
    val teamRowHeight = (26.dp * responsive.scale).coerceIn(26.dp, 28.dp)
    val headerHeight = (24.dp * responsive.scale).coerceIn(20.dp, 28.dp)
    val headerBottomSpacing = 4.dp
    val teamsVerticalSpacing = (2.dp * responsive.scale).coerceIn(2.dp, 4.dp)
    // Must equal the height of the team column (header, its spacer, two team rows and the gap
    // between them) so the divider and status block match it. At scale 1 this is 24 + 4 + 52 + 2 =
    // 82dp, the same sum the marker uses for its own height.
    val totalBlockHeight =
        (headerHeight +
            headerBottomSpacing +
            (teamRowHeight * 2) +
            teamsVerticalSpacing).coerceIn(60.dp, 96.dp)

    // The row is clickable only when detailUrl is non-null and not blank. onClick gets no
    // arguments, so the caller must capture which item was tapped.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !item.detailUrl.isNullOrBlank()) { onClick() }
            .padding(horizontal = responsive.horizontalPadding, vertical = 5.dp)
    ) {
        Text(
            text = item.tournament.orEmpty(),
            style = TextStyle(
                fontFamily = robotoFamily,
                fontWeight = FontWeight.Normal,
                fontSize = responsive.mediumText
            ),
            color = Color(0xFF9E9E9E),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        Spacer(modifier = Modifier.height(8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            // Weight 1 lets the team column take all width not used by the fixed-width marker,
            // divider, gap and status block.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(headerHeight),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weighted spacer pushes the labels to the right edge, where the team
                    // lines place their score cells.
                    Spacer(modifier = Modifier.weight(1f))
                    Row(
                        modifier = Modifier.width(scoreBlockWidth),
                        horizontalArrangement = Arrangement.spacedBy(scoreCellSpacing),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The label order must match the cell order in BaseballLegacyTeamLine:
                        // runs, hits, errors.
                        listOf("C", "H", "E").forEach { header ->
                            Text(
                                text = header,
                                modifier = Modifier.width(scoreCellWidth),
                                style = TextStyle(
                                    fontFamily = robotoFamily,
                                    fontWeight = FontWeight.Normal,
                                    fontSize = responsive.bodyText
                                ),
                                textAlign = TextAlign.Center,
                                color = Color.Black
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(headerBottomSpacing))
                // Null scores become "-" here. Blank strings are replaced later in
                // BaseballScoreCell. The winner flag also controls bold text.
                BaseballLegacyTeamLine(
                    name = item.homeName.orEmpty(),
                    logoUrl = item.homeLogo,
                    runs = item.homeRuns ?: "-",
                    hits = item.homeHits ?: "-",
                    errors = item.homeErrors ?: "-",
                    bold = item.homeWinner,
                    logoSize = logoSize,
                    scoreCellWidth = scoreCellWidth,
                    scoreCellSpacing = scoreCellSpacing,
                    scoreBlockWidth = scoreBlockWidth,
                    rowHeight = teamRowHeight,
                    responsive = responsive
                )

                Spacer(modifier = Modifier.height(teamsVerticalSpacing))

                BaseballLegacyTeamLine(
                    name = item.awayName.orEmpty(),
                    logoUrl = item.awayLogo,
                    runs = item.awayRuns ?: "-",
                    hits = item.awayHits ?: "-",
                    errors = item.awayErrors ?: "-",
                    bold = item.awayWinner,
                    logoSize = logoSize,
                    scoreCellWidth = scoreCellWidth,
                    scoreCellSpacing = scoreCellSpacing,
                    scoreBlockWidth = scoreBlockWidth,
                    rowHeight = teamRowHeight,
                    responsive = responsive
                )
            }

            // The marker gets the same header, row and spacing heights as the team column, so its
            // arrow offsets line up with the team lines.
            Spacer(modifier = Modifier.width(1.dp))
            BaseballWinnerMarker(
                homeWinner = item.homeWinner,
                awayWinner = item.awayWinner,
                drawMatch = item.isDraw,
                markerWidth = winnerMarkerWidth,
                headerHeight = headerHeight,
                headerBottomSpacing = headerBottomSpacing,
                teamRowHeight = teamRowHeight,
                teamsVerticalSpacing = teamsVerticalSpacing
            )

            // The divider height is fixed to totalBlockHeight rather than filling the row, so it
            // matches the team column exactly.
            Box(
                modifier = Modifier
                    .width(1.dp)
                    .height(totalBlockHeight)
                    .background(Color(0xFFD9D9D9))
            )

            Spacer(modifier = Modifier.width(centerDividerGap))

            // Fixed height plus centred arrangement keeps the status and date vertically centred
            // against the team block, whatever the text length.
            Column(
                modifier = Modifier
                    .width(statusBlockWidth)
                    .height(totalBlockHeight),
                verticalArrangement = Arrangement.Center
            ) {
                // Status may wrap to two lines, while the date stays on one.
                Text(
                    text = item.statusText.orEmpty(),
                    style = TextStyle(
                        fontFamily = robotoFamily,
                        fontWeight = FontWeight.Normal,
                        fontSize = responsive.mediumText,
                        textAlign = TextAlign.Center
                    ),
                    color = Color(0xFF1E1E1E),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = item.dateText.orEmpty(),
                    style = TextStyle(
                        fontFamily = robotoFamily,
                        fontWeight = FontWeight.Normal,
                        fontSize = responsive.smallText,
                        textAlign = TextAlign.Center
                    ),
                    color = Color(0xFFB2B2B2),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))
    }
}

@Composable
private fun BaseballLegacyTeamLine(
    name: String,
    logoUrl: String?,
    runs: String,
    hits: String,
    errors: String,
    bold: Boolean,
    logoSize: Dp,
    scoreCellWidth: Dp,
    scoreCellSpacing: Dp,
    scoreBlockWidth: Dp,
    rowHeight: Dp,
    responsive: ResponsiveMetrics
) {
    // The minimum height gives each line the shared row height, which the marker uses to centre
    // its arrow.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = rowHeight),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = logoUrl,
            contentDescription = name,
            modifier = Modifier.size(logoSize),
            placeholder = ColorPainter(Color.Gray)
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Weight 1 makes the name absorb leftover width and be ellipsized, so the score block
        // keeps its full width at the right edge.
        Text(
            text = name,
            style = TextStyle(
                fontFamily = robotoFamily,
                fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
                fontSize = responsive.bodyText
            ),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            color = Color.Black,
            modifier = Modifier.weight(1f)
        )
        Spacer(modifier = Modifier.width(4.dp))
        Row(
            modifier = Modifier.width(scoreBlockWidth),
            horizontalArrangement = Arrangement.spacedBy(scoreCellSpacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Cells are laid out in runs, hits, errors order, matching the header labels.
            BaseballScoreCell(
                value = runs,
                width = scoreCellWidth,
                fontSize = responsive.bodyText,
                bold = bold
            )
            BaseballScoreCell(
                value = hits,
                width = scoreCellWidth,
                fontSize = responsive.bodyText,
                bold = bold
            )
            BaseballScoreCell(
                value = errors,
                width = scoreCellWidth,
                fontSize = responsive.bodyText,
                bold = bold
            )
        }
    }
}

@Composable
private fun BaseballScoreCell(
    value: String,
    width: Dp,
    fontSize: TextUnit,
    bold: Boolean
) {
    // Callers replace only null with "-", so an empty or whitespace score also shows "-" here.
    val safe = value.ifBlank { "-" }
    Text(
        text = safe,
        style = TextStyle(
            fontFamily = robotoFamily,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            fontSize = fontSize
        ),
        textAlign = TextAlign.Center,
        color = Color.Black,
        maxLines = 1,
        overflow = TextOverflow.Clip,
        modifier = Modifier.width(width)
    )
}

@Composable
private fun BaseballWinnerMarker(
    homeWinner: Boolean,
    awayWinner: Boolean,
    drawMatch: Boolean,
    markerWidth: Dp,
    headerHeight: Dp,
    headerBottomSpacing: Dp,
    teamRowHeight: Dp,
    teamsVerticalSpacing: Dp
) {
    val arrowColor = Color(0xFF74C97B)
    // Scales the arrow from the row height instead of the shared responsive scale. Since the row
    // is 26–28dp, this factor runs from about 0.87 to 0.93.
    val responsiveScale = (teamRowHeight.value / 30f)
    // At a 26dp row: 22 * 0.867 ≈ 19.1dp, inside the 18–26dp clamp.
    val arrowHeight = (22.dp * responsiveScale).coerceIn(18.dp, 26.dp)
    val drawLineHeight = (10.dp * responsiveScale).coerceIn(8.dp, 12.dp)
    // headerBlockHeight is the vertical space above the home line. It must match the header row
    // height plus its bottom spacer.
    val headerBlockHeight = headerHeight + headerBottomSpacing
    // Same sum as totalBlockHeight in BaseballMatchRow, but without its clamp. At scale 1 it is
    // 82dp, which sits inside that clamp, so both heights agree.
    val totalHeight = headerBlockHeight + (teamRowHeight * 2f) + teamsVerticalSpacing
    // Centres the arrow inside the home row. At scale 1 this is 28 + (26 − 19.1) / 2 ≈ 31.5dp from
    // the top.
    val homeOffsetFromTop = headerBlockHeight + ((teamRowHeight - arrowHeight) / 2f)
    // Skips the header block, the home row and the gap, then centres in the away row. At scale 1
    // this is 28 + 26 + 2 + 3.47 ≈ 59.5dp.
    val awayOffsetFromTop = headerBlockHeight + teamRowHeight + teamsVerticalSpacing + ((teamRowHeight - arrowHeight) / 2f)
    // The box always takes its full width and height, even when nothing is drawn, so the divider
    // and status block don't shift between rows.
    Box(
        modifier = Modifier
            .width(markerWidth)
            .height(totalHeight)
    ) {
        // The checks run in order: draw first, then home, then away. If both winner flags are
        // true, only the home arrow appears. If no flag is set, the box stays empty.
        when {
            drawMatch -> {
                // The draw bar is centred on the box's full height, header block included, not on
                // the gap between the two team lines.
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .width(markerWidth)
                        .height(drawLineHeight)
                        .background(arrowColor)
                )
            }
            homeWinner -> {
                Canvas(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .offset(y = homeOffsetFromTop)
                        .size(width = markerWidth, height = arrowHeight)
                ) {
                    // The triangle has its base on the right edge and its point at the left
                    // middle, so it points toward the team line on its left.
                    val path = Path().apply {
                        moveTo(size.width, 0f)
                        lineTo(0f, size.height / 2f)
                        lineTo(size.width, size.height)
                        close()
                    }
                    drawPath(path = path, color = arrowColor)
                }
            }
            awayWinner -> {
                Canvas(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .offset(y = awayOffsetFromTop)
                        .size(width = markerWidth, height = arrowHeight)
                ) {
                    // Same left-pointing triangle as the home case; only the vertical offset
                    // differs.
                    val path = Path().apply {
                        moveTo(size.width, 0f)
                        lineTo(0f, size.height / 2f)
                        lineTo(size.width, size.height)
                        close()
                    }
                    drawPath(path = path, color = arrowColor)
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun BaseballMatchRowPreview() {
    // detailUrl is null, so the previewed row is not clickable. The empty logo strings leave image
    // loading to Coil, which shows the gray placeholder while it loads.
    BaseballMatchRow(
        item = ResultMatchUi.Baseball(
            id = "1",
            tournament = "MLB | Regular Season",
            homeName = "Dodgers",
            homeLogo = "",
            homeRuns = "5",
            homeHits = "8",
            homeErrors = "0",
            awayName = "Padres",
            awayLogo = "",
            awayRuns = "3",
            awayHits = "6",
            awayErrors = "1",
            homeWinner = true,
            awayWinner = false,
            isDraw = false,
            statusText = "Resultado final",
            dateText = "Mar 22 17:00",
            detailUrl = null
        ),
        onClick = {}
    )
}
