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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.galneria.content.appearence.robotoFamily
import com.galneria.data.results.ResultMatchUi
import com.cyvirix.ui.ResponsiveMetrics
import com.cyvirix.ui.rememberResponsiveMetrics
import kotlin.ranges.coerceIn

/**
 * Lays out one soccer result: a grey tournament line, then a row with two team name rows, two
 * scores, a winner marker, a 1dp divider and a status/date column. All sizes come from the same
 * metrics.scale, so the parts stay aligned as scale changes.
 */
@Composable
fun SoccerMatchRow(item: ResultMatchUi.Soccer, onClick: () -> Unit) {
    val metrics = rememberResponsiveMetrics()
    // Each size is the base times scale, clamped to a range. At scale 1 the row height is 20dp,
    // and it reaches the 22dp cap from scale 1.1 upward.
    val rowHeight = (20.dp * metrics.scale).coerceIn(20.dp, 22.dp)
    val rowSpacing = (6.dp * metrics.scale).coerceIn(4.dp, 8.dp)
    val scoreWidth = (28.dp * metrics.scale).coerceIn(24.dp, 34.dp)
    // The lower bound is above the 10dp base, so at scale 1 the result is raised to 12dp. The base
    // only matters from scale 1.2, where it gives 12dp, up to the 18dp cap at scale 1.8.
    val markerWidth = (10.dp * metrics.scale).coerceIn(12.dp, 18.dp)
    val spacerWidth = (10.dp * metrics.scale).coerceIn(8.dp, 14.dp)
    // At scale 1 this is 88dp, and from scale about 1.023 it is held at 90dp, so the status column
    // is nearly fixed in width.
    val statusWidth = (88.dp * metrics.scale).coerceIn(88.dp, 90.dp)
    // Height of the two stacked team rows plus the gap between them, e.g. 20*2+6 = 46dp at scale
    // 1. The score column, marker and divider all use it so their tops and bottoms line up.
    val rowTotal = rowHeight * 2 + rowSpacing
    // A null, empty or whitespace-only detailUrl leaves the row not clickable, so onClick is
    // passed in but never fires for such items.
    val isClickable = !item.detailUrl.isNullOrBlank()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = isClickable, onClick = onClick)
            .padding(horizontal = metrics.horizontalPadding, vertical = 5.dp)
    ) {
        // A null tournament shows as empty text but still takes its line and the 5dp gap below it.
        Text(
            text = item.tournament.orEmpty(),
            color = Color(0xFFB2B2B2),
            style = TextStyle(
                fontSize = metrics.mediumText,
                fontWeight = FontWeight.Normal,
                fontFamily = robotoFamily
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(modifier = Modifier.height(5.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the name column whatever width is left after the fixed-width score,
            // marker, divider and status parts, so long team names get cut with an ellipsis
            // instead of pushing those parts aside.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(rowSpacing)
            ) {
                SoccerTeamNameRow(
                    name = item.homeName.orEmpty(),
                    logoUrl = item.homeLogo,
                    isBold = item.homeWinner,
                    rowHeight = rowHeight,
                    metrics = metrics
                )
                SoccerTeamNameRow(
                    name = item.awayName.orEmpty(),
                    logoUrl = item.awayLogo,
                    isBold = item.awayWinner,
                    rowHeight = rowHeight,
                    metrics = metrics
                )
            }

            Spacer(modifier = Modifier.width(1.dp))
            // Gets a fixed height of rowTotal, while each name row only has a minimum height. The
            // scores therefore stay at rowHeight pitch even if a name row grows taller.
            Column(
                modifier = Modifier.height(rowTotal),
                verticalArrangement = Arrangement.spacedBy(rowSpacing),
                horizontalAlignment = Alignment.End
            ) {
                // A missing score is shown as "-" so the column keeps its width and alignment.
                SoccerScoreText(
                    score = item.homeScore ?: "-",
                    isBold = item.homeWinner,
                    width = scoreWidth,
                    rowHeight = rowHeight,
                    metrics = metrics
                )
                SoccerScoreText(
                    score = item.awayScore ?: "-",
                    isBold = item.awayWinner,
                    width = scoreWidth,
                    rowHeight = rowHeight,
                    metrics = metrics
                )
            }

            Spacer(modifier = Modifier.width(6.dp))
            // The marker box is markerWidth wide and rowTotal high, and it sits right after the
            // scores, so its triangle points at the winning score.
            SoccerWinnerMarker(
                homeWinner = item.homeWinner,
                awayWinner = item.awayWinner,
                isDraw = item.isDraw,
                width = markerWidth,
                rowHeight = rowHeight,
                rowSpacing = rowSpacing
            )

            // Vertical divider, 1dp wide, drawn the same height as the score column.
            Box(
                modifier = Modifier
                    .width(1.dp)
                    .height(rowTotal)
                    .background(Color(0xFFD9D9D9))
            )

            Spacer(modifier = Modifier.width(spacerWidth))

            // Fixed width with centred content: the status may wrap to two lines and the date
            // takes one, both cut with an ellipsis.
            Column(
                modifier = Modifier.width(statusWidth),
                verticalArrangement = Arrangement.Center
            ) {
                Text(
                    text = item.statusText.orEmpty(),
                    color = Color(0xFF1E1E1E),
                    style = TextStyle(
                        fontSize = metrics.mediumText,
                        fontWeight = FontWeight.Normal,
                        fontFamily = robotoFamily
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = item.dateText.orEmpty(),
                    color = Color(0xFFB2B2B2),
                    style = TextStyle(
                        fontSize = metrics.smallText,
                        fontWeight = FontWeight.Normal,
                        fontFamily = robotoFamily
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
    }
}

@Composable
private fun SoccerTeamNameRow(
    name: String,
    logoUrl: String?,
    isBold: Boolean,
    rowHeight: Dp,
    metrics: ResponsiveMetrics
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = rowHeight),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The logo is a square of metrics.logoSize loaded from logoUrl. A flat grey ColorPainter
        // is its placeholder. The team name doubles as the content description.
        AsyncImage(
            model = logoUrl,
            contentDescription = name,
            modifier = Modifier.size(metrics.logoSize),
            placeholder = ColorPainter(Color.Gray)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = name,
            color = Color(0xFF121212),
            style = TextStyle(
                fontSize = metrics.bodyText,
                fontWeight = if (isBold) FontWeight.Bold else FontWeight.Normal,
                fontFamily = robotoFamily
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

@Composable
private fun SoccerScoreText(
    score: String,
    isBold: Boolean,
    width: Dp,
    rowHeight: Dp,
    metrics: ResponsiveMetrics
) {
    // The fixed width and CenterEnd alignment right-align scores of different lengths, so "2" and
    // "10" end at the same edge.
    Box(
        modifier = Modifier
            .width(width)
            .heightIn(min = rowHeight),
        contentAlignment = Alignment.CenterEnd
    ) {
        Text(
            text = score,
            color = Color(0xFF111111),
            style = TextStyle(
                fontSize = metrics.bodyText,
                fontWeight = if (isBold) FontWeight.Bold else FontWeight.Normal,
                fontFamily = robotoFamily
            ),
            maxLines = 1
        )
    }
}

@Composable
private fun SoccerWinnerMarker(
    homeWinner: Boolean,
    awayWinner: Boolean,
    isDraw: Boolean,
    width: Dp,
    rowHeight: Dp,
    rowSpacing: Dp
) {
    val color = Color(0xFF79CF89)
    // Scales 22dp by rowHeight relative to 30dp, then clamps the result. With rowHeight 20dp,
    // 22*20/30 ≈ 14.7dp is raised to 18dp. Even at 22dp (≈16.1dp) the floor of 18dp applies.
    val triangleHeight = (22.dp * (rowHeight.value / 30f)).coerceIn(18.dp, 26.dp)
    // Same scaling from 14dp. At a rowHeight of 20–22dp it gives 9.3–10.3dp, so the 14dp floor is
    // used.
    val drawBarHeight = (14.dp * (rowHeight.value / 30f)).coerceIn(14.dp, 18.dp)
    val markerHeight = rowHeight * 2 + rowSpacing
    // Space left in one row beside the triangle, e.g. 20dp − 18dp = 2dp. Half of it goes above the
    // triangle so the triangle sits centred in its row.
    val triangleGapY = rowHeight - triangleHeight
    // Vertical offsets that center the triangle on the home or away team row
    val topOffset = triangleGapY / 2f
    // Skips the whole home row and the gap, then adds the same half-gap. With rowHeight 20dp and
    // spacing 6dp this is 20 + 6 + 1 = 27dp.
    val bottomOffset = rowHeight + rowSpacing + (triangleGapY / 2f)

    Box(
        modifier = Modifier
            .width(width)
            .height(markerHeight)
    ) {
        // isDraw is checked first, so the centred bar wins even when both winner flags are true.
        // homeWinner takes precedence over awayWinner. If none is set, the box stays empty but
        // still holds its width.
        if (isDraw) {
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .width(width)
                    .height(drawBarHeight)
                    .background(color)
            )
        } else if (homeWinner) {
            Canvas(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(y = topOffset)
                    .size(width = width, height = triangleHeight)
            ) {
                // Starts at the top-right corner, goes to the left-middle point, then to the
                // bottom-right corner. The result is a triangle with its flat side on the right
                // and its tip pointing left toward the score.
                val path = Path().apply {
                    moveTo(size.width, 0f)
                    lineTo(0f, size.height / 2f)
                    lineTo(size.width, size.height)
                    close()
                }
                drawPath(path, color = color)
            }
        } else if (awayWinner) {
            Canvas(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .offset(y = bottomOffset)
                    .size(width = width, height = triangleHeight)
            ) {
                // Same left-pointing triangle as the home case. Only the vertical offset differs,
                // moving it down to the away row.
                val path = Path().apply {
                    moveTo(size.width, 0f)
                    lineTo(0f, size.height / 2f)
                    lineTo(size.width, size.height)
                    close()
                }
                drawPath(path, color = color)
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun SoccerMatchRowPreview() {
    // All three result flags are true here, so the draw bar is what appears. With detailUrl null,
    // the preview row is not clickable, and the empty logo strings show the grey placeholder.
    SoccerMatchRow(
        item = ResultMatchUi.Soccer(
            id = "m1",
            tournament = "Temporada regular | Fecha 3",
            homeName = "FC Juárez",
            homeLogo = "",
            homeScore = "2",
            awayName = "Atl. San Luis",
            awayLogo = "",
            awayScore = "2",
            homeWinner = true,
            awayWinner = true,
            isDraw = true,
            statusText = "Resultado final",
            dateText = "Jue-20 | 21:00 hrs",
            detailUrl = null
        ),
        onClick = {}
    )
}
