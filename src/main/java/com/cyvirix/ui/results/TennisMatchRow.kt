/*
 * Draws one tennis result in Compose: the tournament name, a header that numbers the set columns,
 * two player lines with logo, name and per-set scores, a triangle beside the winning line, a thin
 * divider, and a right column with status and date. TennisMatchRow derives every size from the
 * responsive metrics' scale, clamped to fixed ranges. It then passes the same set width, spacing,
 * column count and row heights to the header, both player lines and the marker, so the columns and
 * the triangle line up. Each player line pads its scores with "-" cells up to the shared column
 * count. The whole row responds to taps only when the item has a non-blank detail URL.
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
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.galneria.content.appearence.robotoFamily
import com.galneria.data.results.ResultMatchUi
import com.cyvirix.ui.rememberResponsiveMetrics

import kotlin.math.max

/**
 * Render legacy de Tennis:
 * - Nombre de torneo y header de grilla con numeros de set.
 * - Filas de atleta con logo, nombre y sets.
 * - Marcador visual de ganador.
 * - Columna derecha con estado y fecha.
 * - Fila completa clickeable (si hay detailUrl).
 */
@Composable
fun TennisMatchRow(
    item: ResultMatchUi.Tennis,
    onClick: () -> Unit
) {
    // The metrics supply the scale used by every size below, plus the horizontal padding and the
    // text sizes.
    val metrics = rememberResponsiveMetrics()
    // Each side's set count is capped at 5, the larger of the two is taken, and the result is
    // raised to at least 3. For example, 2 home sets and 4 away sets give 4, two empty lists give
    // 3, and 7 sets give 5.
    val visibleSets = max(
        max(item.homeSets.size.coerceAtMost(5), item.awaySets.size.coerceAtMost(5)),
        3
    )

    // Dimensiones legacy para set cells, status y divisiones.
    val setWidth = (28.dp * metrics.scale).coerceIn(22.dp, 32.dp)
    val setSpacing = (2.dp * metrics.scale).coerceIn(1.dp, 4.dp)
    // At scale 1 with 3 columns this is 28*3 + 2*2 = 88dp, and with 5 columns it is 140 + 8 =
    // 148dp. At the smallest clamps (22dp cells, 1dp gaps) 3 columns sum to 68dp, which the lower
    // bound raises to 72dp.
    val setsFixedWidth = (setWidth * visibleSets + setSpacing * (visibleSets - 1)).coerceIn(72.dp, 160.dp)
    val dotsWidth = (14.dp * metrics.scale).coerceIn(12.dp, 18.dp)
    val statusSpacerWidth = (10.dp * metrics.scale).coerceIn(8.dp, 14.dp)
    // Because the clamp range is only 88dp to 90dp, the status column stays close to 88dp at any
    // scale.
    val statusColumnWidth = (88.dp * metrics.scale).coerceIn(88.dp, 90.dp)
    val logoSize = (22.dp * metrics.scale).coerceIn(20.dp, 24.dp)
    val gridHeaderHeight = (24.dp * metrics.scale).coerceIn(20.dp, 25.dp)
    val gridHeaderToRowsGap = 8.dp
    // The lower bound of 26dp means rows never shrink below their base height, even on small
    // scales.
    val rowHeight = (26.dp * metrics.scale).coerceIn(26.dp, 28.dp)
    val gridRowsGap = (2.dp * metrics.scale).coerceIn(2.dp, 4.dp)
    // This uses the same sum as the marker's height, so the divider and status column span the
    // header plus both player lines. At scale 1 it is 24 + 8 + 26*2 + 2 = 86dp, which fits inside
    // the 60dp to 96dp clamp.
    val rightColumnHeight = (gridHeaderHeight + gridHeaderToRowsGap + rowHeight * 2 + gridRowsGap)
        .coerceIn(60.dp, 96.dp)
    // A null, empty or whitespace-only detailUrl disables the click, so onClick only fires for
    // items that have a detail target.
    val hasDetail = !item.detailUrl.isNullOrBlank()

    // The click modifier comes before the padding, so the padded margin is part of the touch area
    // too.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = hasDetail, onClick = onClick)
            .padding(horizontal = metrics.horizontalPadding, vertical = 5.dp)
    ) {
        // A null tournament renders as empty text, and a long name is cut to one line with an
        // ellipsis.
        Text(
            text = item.tournament.orEmpty(),
            color = Color(0xFF9E9E9E),
            style = TextStyle(
                fontSize = metrics.mediumText,
                fontWeight = FontWeight.Normal,
                fontFamily = robotoFamily
            ),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        // Espacio fijo legacy (8dp) entre nombre de torneo y contenido.
        Spacer(modifier = Modifier.height(8.dp))

        // Top alignment makes the left grid, the marker box, the divider and the status column all
        // start at the same y. The marker's vertical offsets are measured from that shared top.
        Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
            // The weight gives this column whatever width remains after the fixed-width marker,
            // divider, spacer and status column.
            Column(modifier = Modifier.weight(1f)) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(gridHeaderHeight),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weighted spacer pushes the set numbers to the right end. Each player
                    // line also ends with a block of setsFixedWidth, so the numbers sit directly
                    // above their score cells.
                    Spacer(modifier = Modifier.weight(1f))
                    Row(
                        modifier = Modifier.width(setsFixedWidth),
                        horizontalArrangement = Arrangement.spacedBy(setSpacing),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The column labels run from 1 to visibleSets, even for sets that neither
                        // player has a score for yet.
                        repeat(visibleSets) { index ->
                            Text(
                                text = (index + 1).toString(),
                                modifier = Modifier.width(setWidth),
                                color = Color.Black,
                                style = TextStyle(
                                    fontSize = metrics.bodyText,
                                    fontWeight = FontWeight.Normal,
                                    fontFamily = robotoFamily
                                ),
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }

                // Espacio fijo (8dp) entre header de sets y filas de atletas.
                Spacer(modifier = Modifier.height(gridHeaderToRowsGap))

                // Home line; its name and scores turn bold when homeWinner is true.
                TennisLegacyTeamLine(
                    name = item.homeName.orEmpty(),
                    logoUrl = item.homeLogo,
                    sets = item.homeSets,
                    bold = item.homeWinner,
                    logoSize = logoSize,
                    setWidth = setWidth,
                    setSpacing = setSpacing,
                    setsFixedWidth = setsFixedWidth,
                    visibleSets = visibleSets,
                    rowHeight = rowHeight,
                    metrics = metrics
                )
                // Gap entre filas de atletas.
                Spacer(modifier = Modifier.height(gridRowsGap))
                // Away line, built with the same sizes so its cells stay in the same columns as
                // the home line.
                TennisLegacyTeamLine(
                    name = item.awayName.orEmpty(),
                    logoUrl = item.awayLogo,
                    sets = item.awaySets,
                    bold = item.awayWinner,
                    logoSize = logoSize,
                    setWidth = setWidth,
                    setSpacing = setSpacing,
                    setsFixedWidth = setsFixedWidth,
                    visibleSets = visibleSets,
                    rowHeight = rowHeight,
                    metrics = metrics
                )
            }

            // Espacio fijo legacy entre contenido izquierdo y marcador central.
            Spacer(modifier = Modifier.width(1.dp))
            // The marker gets the same header height, gap, row height and row gap as the grid. It
            // uses them to place its triangle beside the winning line.
            TennisWinnerMarker(
                homeWinner = item.homeWinner,
                awayWinner = item.awayWinner,
                width = dotsWidth,
                gridHeaderHeight = gridHeaderHeight,
                gridHeaderToRowsGap = gridHeaderToRowsGap,
                rowHeight = rowHeight,
                gridRowsGap = gridRowsGap
            )

            // The divider is 1dp wide and rightColumnHeight tall.
            Box(
                modifier = Modifier
                    .width(1.dp)
                    .height(rightColumnHeight)
                    .background(Color(0xFFD9D9D9))
            )

            // Espacio desde divisor hacia columna derecha.
            Spacer(modifier = Modifier.width(statusSpacerWidth))
            // The status column has a fixed size and centers its text vertically within the height
            // of the grid.
            Column(
                modifier = Modifier
                    .width(statusColumnWidth)
                    .height(rightColumnHeight),
                verticalArrangement = Arrangement.Center
            ) {
                // A null status renders as empty. The status may wrap to two lines before it is
                // cut with an ellipsis.
                Text(
                    text = item.statusText.orEmpty(),
                    color = Color(0xFF1E1E1E),
                    style = TextStyle(
                        fontSize = metrics.mediumText,
                        fontWeight = FontWeight.Normal,
                        fontFamily = robotoFamily,
                        textAlign = TextAlign.Center
                    ),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // Espacio fijo legacy (4dp) entre status y fecha.
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = item.dateText.orEmpty(),
                    color = Color(0xFFB2B2B2),
                    style = TextStyle(
                        fontSize = metrics.smallText,
                        fontWeight = FontWeight.Normal,
                        fontFamily = robotoFamily,
                        textAlign = TextAlign.Center
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        // Padding inferior de fila de torneo (8dp).
        Spacer(modifier = Modifier.height(8.dp))
    }
}

/**
 * Lays out one player as logo, name and score cells. The name takes the flexible width, and the
 * scores sit in a block exactly setsFixedWidth wide, so both player lines and the header share the
 * same columns.
 */
@Composable
private fun TennisLegacyTeamLine(
    name: String,
    logoUrl: String?,
    sets: List<ResultMatchUi.TennisSetUi>,
    bold: Boolean,
    logoSize: androidx.compose.ui.unit.Dp,
    setWidth: androidx.compose.ui.unit.Dp,
    setSpacing: androidx.compose.ui.unit.Dp,
    setsFixedWidth: androidx.compose.ui.unit.Dp,
    visibleSets: Int,
    rowHeight: androidx.compose.ui.unit.Dp,
    metrics: com.cyvirix.ui.ResponsiveMetrics
) {
    // This line can grow taller than rowHeight if its content needs more room. The marker offsets,
    // however, assume each line is exactly rowHeight tall.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = rowHeight),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The gray placeholder is painted while the logo loads. The player name doubles as the
        // accessibility description.
        AsyncImage(
            model = logoUrl,
            contentDescription = name,
            modifier = Modifier.size(logoSize),
            placeholder = ColorPainter(Color.Gray)
        )
        // Espacio fijo legacy entre logo y nombre.
        Spacer(modifier = Modifier.width(8.dp))
        // The weight lets the name fill the space between the logo and the score block, with any
        // excess text ellipsized on one line.
        Text(
            text = name,
            color = Color.Black,
            style = TextStyle(
                fontSize = metrics.bodyText,
                fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
                fontFamily = robotoFamily
            ),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        // Espacio fijo legacy entre nombre y bloque de sets.
        Spacer(modifier = Modifier.width(4.dp))
        Row(
            modifier = Modifier.width(setsFixedWidth),
            horizontalArrangement = Arrangement.spacedBy(setSpacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Scores beyond visibleSets are dropped, so at most 5 cells come from the data.
            val safeSets = sets.take(visibleSets)
            safeSets.forEach { set ->
                TennisSetCell(
                    set = set,
                    width = setWidth,
                    fontSize = metrics.bodyText,
                    bold = bold
                )
            }
            // The remaining columns are filled with placeholder cells. With 3 columns and 2
            // scores, one "-" cell is added. Because take() never returns more than visibleSets
            // items, the count is never negative, and coerceAtLeast(0) keeps it so anyway.
            repeat((visibleSets - safeSets.size).coerceAtLeast(0)) {
                // The placeholder has an empty sub-value, so no superscript is drawn.
                TennisSetCell(
                    set = ResultMatchUi.TennisSetUi("-", ""),
                    width = setWidth,
                    fontSize = metrics.bodyText,
                    bold = bold
                )
            }
        }
    }
}

/**
 * Shows one set score centered in a fixed-width cell, bold when the player won.
 */
@Composable
private fun TennisSetCell(
    set: ResultMatchUi.TennisSetUi,
    width: androidx.compose.ui.unit.Dp,
    fontSize: TextUnit,
    bold: Boolean
) {
    val setText = buildTennisSetAnnotatedString(set)

    // The text is clipped rather than ellipsized on one line, so a wide score loses its edge
    // instead of showing an ellipsis in the narrow cell.
    Text(
        text = setText,
        modifier = Modifier.width(width),
        color = Color.Black,
        style = TextStyle(
            fontSize = fontSize,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            fontFamily = robotoFamily
        ),
        textAlign = TextAlign.Center,
        maxLines = 1,
        overflow = TextOverflow.Clip
    )
}

/**
 * Builds the cell text: a blank value becomes "-", and a sub-value that is non-blank after
 * trimming is appended as a 9sp superscript. For example, ("7", "8") gives "7" with a small raised
 * "8", ("4", "") gives "4", and ("", " ") gives "-".
 */
private fun buildTennisSetAnnotatedString(set: ResultMatchUi.TennisSetUi): AnnotatedString {
    val mainRaw = set.value.ifBlank { "-" }
    val suffixRaw = set.subValue.trim()

    return buildAnnotatedString {
        append(mainRaw)
        // A blank suffix adds no span, so plain scores carry no extra styling.
        if (suffixRaw.isNotBlank()) {
            withStyle(
                SpanStyle(
                    fontSize = 9.sp,
                    baselineShift = BaselineShift.Superscript
                )
            ) {
                append(suffixRaw)
            }
        }
    }
}

/**
 * Draws a single triangle, pointing toward the scores, vertically centered on the winning player's
 * line, inside a box as tall as the grid.
 */
@Composable
private fun TennisWinnerMarker(
    homeWinner: Boolean,
    awayWinner: Boolean,
    width: androidx.compose.ui.unit.Dp,
    gridHeaderHeight: androidx.compose.ui.unit.Dp,
    gridHeaderToRowsGap: androidx.compose.ui.unit.Dp,
    rowHeight: androidx.compose.ui.unit.Dp,
    gridRowsGap: androidx.compose.ui.unit.Dp
) {
    val markerColor = Color(0xFF74C97B)
    // Legacy marker uses a large triangle anchored near each team line.
    val markerSize = (22.dp * (rowHeight / 30.dp)).coerceIn(18.dp, 26.dp)
    // Align marker to each row's vertical center: grid height + grid-to-rows gap + row center.
    val homeTrianglePadding = gridHeaderHeight + gridHeaderToRowsGap
    // The away line starts after the header, the gap, the whole home line and the row gap; at
    // scale 1 that is 24 + 8 + 26 + 2 = 60dp.
    val awayTrianglePadding = gridHeaderHeight + gridHeaderToRowsGap + rowHeight + gridRowsGap
    val markerHeight = gridHeaderHeight + gridHeaderToRowsGap + rowHeight * 2 + gridRowsGap
    // The offset adds half the difference between the row height and the triangle height to center
    // the triangle on the line. At scale 1, markerSize is 22 * 26/30, about 19.07dp, so the home
    // offset is 32 + (26 - 19.07)/2, about 35.5dp, and the away offset is about 63.5dp.
    val homeVerticalOffset = homeTrianglePadding + (rowHeight - markerSize) / 2f
    val awayVerticalOffset = awayTrianglePadding + (rowHeight - markerSize) / 2f

    // The box keeps its width and height even when no triangle is drawn, so the divider does not
    // shift between rows with and without a winner.
    Box(
        modifier = Modifier
            .width(width)
            .height(markerHeight),
        contentAlignment = Alignment.TopStart
    ) {
        // Home is checked first, so when both flags are true only the home line gets a marker.
        // When neither flag is true, nothing is drawn.
        if (homeWinner) {
            Canvas(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(y = homeVerticalOffset)
                    .size(width = width, height = markerSize)
            ) {
                // The path runs from the top-right corner to the middle of the left edge and then
                // to the bottom-right corner, which forms a triangle with its tip pointing left.
                val markerWidth = size.width
                val markerHeight = size.height
                val triangle = Path().apply {
                    moveTo(markerWidth, 0f)
                    lineTo(0f, markerHeight / 2f)
                    lineTo(markerWidth, markerHeight)
                    close()
                }
                drawPath(path = triangle, color = markerColor)
            }
        } else if (awayWinner) {
            // This is the same triangle, placed at the away line's offset.
            Canvas(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(y = awayVerticalOffset)
                    .size(width = width, height = markerSize)
            ) {
                val markerWidth = size.width
                val markerHeight = size.height
                val triangle = Path().apply {
                    moveTo(markerWidth, 0f)
                    lineTo(0f, markerHeight / 2f)
                    lineTo(markerWidth, markerHeight)
                    close()
                }
                drawPath(path = triangle, color = markerColor)
            }
        }
    }
}

/**
 * Sample data with three sets per side, a mix of empty and non-empty sub-values, and the away side
 * marked as winner. The triangle therefore appears on the second line, and the null detailUrl
 * leaves the row unclickable.
 */
@Preview(showBackground = true)
@Composable
private fun TennisMatchRowPreview() {
    TennisMatchRow(
        item = ResultMatchUi.Tennis(
            id = "1",
            tournament = "Beijing",
            homeName = "J. Sinner",
            homeLogo = "",
            awayName = "C. Alcaraz",
            awayLogo = "",
            homeSets = listOf(
                ResultMatchUi.TennisSetUi("7", "8"),
                ResultMatchUi.TennisSetUi("4", ""),
                ResultMatchUi.TennisSetUi("6", "3")
            ),
            awaySets = listOf(
                ResultMatchUi.TennisSetUi("6", "6"),
                ResultMatchUi.TennisSetUi("6", ""),
                ResultMatchUi.TennisSetUi("7", "7")
            ),
            homeWinner = false,
            awayWinner = true,
            statusText = "Resultado final",
            dateText = "Oct 02 03:10",
            detailUrl = null
        ),
        onClick = {}
    )
}
