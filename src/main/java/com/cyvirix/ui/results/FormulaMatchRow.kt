/*
 * Renders one result card for a racing-series result: a grey event title, then a left block with a
 * "Pos"/"Pts" header, a driver row and a team row, and a right block with status and date text set
 * apart by a thin vertical divider. Every size comes from the shared responsive metrics scale,
 * clamped to a fixed dp range, so the card grows with the screen only within set limits. The
 * header cells and the driver's standings cells are built with the same widths and spacing, which
 * keeps the labels lined up over their values. Taps reach the caller only when the item carries a
 * non-blank detail URL.
 */
package com.cyvirix.ui.results

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.galneria.content.appearence.robotoFamily
import com.galneria.data.results.ResultMatchUi
import com.cyvirix.ui.rememberResponsiveMetrics

@Composable
fun FormulaMatchRow(item: ResultMatchUi.Formula, onClick: () -> Unit) {
    // Supplies the scale factor, horizontal padding and text sizes that every measurement below is
    // based on.
    val metrics = rememberResponsiveMetrics()
    // Scale times a base, then clamped: at scale 1.0 this is 34dp, at 1.2 it would be 40.8dp but
    // is capped at 38dp, and at 0.7 it would be 23.8dp but is raised to 28dp.
    val driverColumnWidth = (metrics.scale * 34f).dp.coerceIn(28.dp, 38.dp)
    val driverSplitSpacing = (metrics.scale * 6f).dp.coerceIn(4.dp, 8.dp)
    // Two value cells plus the gap between them, so the Pos and Pts cells fit side by side: at
    // scale 1.0 that is 34*2+6 = 74dp; at the smallest sizes 28*2+4 = 60dp is raised to 62dp, and
    // the two extra dp sit after the cells.
    val standingsColumnWidth = ((driverColumnWidth * 2) + driverSplitSpacing).coerceIn(62.dp, 86.dp)
    val horizontalSpacing = (metrics.scale * 10f).dp.coerceIn(8.dp, 14.dp)
    val pilotLogoSize = (metrics.scale * 24f).dp.coerceIn(20.dp, 28.dp)
    val teamLogoSize = (metrics.scale * 18f).dp.coerceIn(16.dp, 22.dp)
    // Also used as the height of the status column, so the status text is centred against the full
    // height of the divider.
    val statusDividerHeight = (metrics.scale * 78f).dp.coerceIn(64.dp, 84.dp)

    // The lower bound matches the base value, so any scale up to 1.0 gives 88dp, scale 1.02 gives
    // about 89.8dp, and anything above that is held at 90dp.
    val statusTextWidth =
        (metrics.scale * 88f).dp.coerceIn(88.dp, 90.dp)

    // A null detailUrl gives null == true, which is false, so the card is not clickable either
    // when the URL is missing or when it is blank; the URL itself is not passed to onClick.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                enabled = item.detailUrl?.isNotBlank() == true,
                onClick = { onClick() }
            )
            .padding(horizontal = metrics.horizontalPadding, vertical = 5.dp)
    ) {
        // A null event name shows an empty string, so the line still takes up its height and the
        // layout below does not shift.
        Text(
            text = item.eventName ?: "",
            color = Color(0xFF9E9E9E),
            style = TextStyle(
                fontSize = metrics.mediumText,
                fontWeight = FontWeight.Normal,
                fontFamily = robotoFamily
            ),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        Spacer(modifier = Modifier.height(8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            // The weight gives this block all the width left after the spacers, the divider and
            // the fixed-width status column.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Pushes the header to the right edge, where it sits above the standings cells
                    // of the driver row, which use the same width and spacing.
                    Spacer(modifier = Modifier.weight(1f))
                    Row(
                        modifier = Modifier.width(standingsColumnWidth),
                        horizontalArrangement = Arrangement.spacedBy(driverSplitSpacing),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Pos",
                            modifier = Modifier.width(driverColumnWidth),
                            style = TextStyle(
                                fontSize = metrics.bodyText,
                                fontWeight = FontWeight.Bold,
                                fontFamily = robotoFamily
                            ),
                            color = Color.Black,
                            textAlign = TextAlign.Center
                        )
                        Text(
                            text = "Pts",
                            modifier = Modifier.width(driverColumnWidth),
                            style = TextStyle(
                                fontSize = metrics.bodyText,
                                fontWeight = FontWeight.Bold,
                                fontFamily = robotoFamily
                            ),
                            color = Color.Black,
                            textAlign = TextAlign.Center
                        )
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))

                // The minimum height keeps driver rows the same height when the logo and text are
                // smaller than 30dp.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 30.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The grey placeholder fills the logo box while the image loads.
                    AsyncImage(
                        model = item.pilotLogo,
                        contentDescription = item.pilotName,
                        modifier = Modifier.size(pilotLogoSize),
                        placeholder = ColorPainter(Color.Gray)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // The weight lets the name take the space between the logo and the standings
                    // cells, and ellipsizes it there so the Pos and Pts values never move.
                    Text(
                        text = buildString {
                            // Number "13" and name "Antonio Felix da Costa" give "#13 Antonio
                            // Felix da Costa"; a null or blank number leaves just the name, with
                            // no stray "#".
                            if (!item.pilotNumber.isNullOrBlank()) {
                                append("#")
                                append(item.pilotNumber)
                                append(" ")
                            }
                            append(item.pilotName ?: "")
                        },
                        modifier = Modifier.weight(1f),
                        style = TextStyle(
                            fontSize = metrics.bodyText,
                            fontWeight = FontWeight.Bold,
                            fontFamily = robotoFamily
                        ),
                        color = Color.Black,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Row(
                        modifier = Modifier.width(standingsColumnWidth),
                        horizontalArrangement = Arrangement.spacedBy(driverSplitSpacing),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Missing standings show "-" rather than an empty string, so an empty cell
                        // still shows a mark under its header.
                        Text(
                            text = item.position ?: "-",
                            modifier = Modifier.width(driverColumnWidth),
                            style = TextStyle(
                                fontSize = metrics.bodyText,
                                fontWeight = FontWeight.Bold,
                                fontFamily = robotoFamily
                            ),
                            color = Color.Black,
                            textAlign = TextAlign.Center
                        )
                        Text(
                            text = item.points ?: "-",
                            modifier = Modifier.width(driverColumnWidth),
                            style = TextStyle(
                                fontSize = metrics.bodyText,
                                fontWeight = FontWeight.Bold,
                                fontFamily = robotoFamily
                            ),
                            color = Color.Black,
                            textAlign = TextAlign.Center
                        )
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))
                // A shorter row than the driver row, matching the smaller team logo.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 22.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AsyncImage(
                        model = item.teamLogo,
                        contentDescription = item.teamName,
                        modifier = Modifier.size(teamLogoSize),
                        placeholder = ColorPainter(Color.Gray)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // This text has no weight, so it only takes as much width as its content, and
                    // a long name is cut with an ellipsis where the row runs out of room.
                    Text(
                        text = item.teamName ?: "",
                        color = Color.Black,
                        style = TextStyle(
                            fontSize = metrics.bodyText,
                            fontWeight = FontWeight.Normal,
                            fontFamily = robotoFamily
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            // Equal spacing on both sides of the divider keeps it centred between the driver block
            // and the status block.
            Spacer(modifier = Modifier.width(horizontalSpacing))
            Box(
                modifier = Modifier
                    .width(1.dp)
                    .height(statusDividerHeight)
                    .background(Color(0xFFD9D9D9))
            )
            Spacer(modifier = Modifier.width(horizontalSpacing))
            // A fixed width and the divider's height, with centred vertical arrangement, place
            // status and date in the middle of the divider's height whatever their length.
            Column(
                modifier = Modifier
                    .width(statusTextWidth)
                    .height(statusDividerHeight),
                verticalArrangement = Arrangement.Center
            ) {
                // Up to two lines are allowed, so a longer status wraps within the fixed width
                // before it is ellipsized.
                Text(
                    text = item.statusText ?: "",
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
                Spacer(modifier = Modifier.height(4.dp))
                // The date uses the small text size and a lighter grey than the status, and falls
                // back to an empty string when null.
                Text(
                    text = item.dateText ?: "",
                    color = Color(0xFFB2B2B2),
                    style = TextStyle(
                        fontSize = metrics.smallText,
                        fontWeight = FontWeight.Normal,
                        fontFamily = robotoFamily,
                        textAlign = TextAlign.Center
                    ),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }

        }

        // Adds to the 5dp bottom padding to separate this card from the next one in a list.
        Spacer(modifier = Modifier.height(8.dp))
    }
}


@Preview
@Composable
private fun FormulaMatchRowPreview() {
    // With detailUrl null the preview card is not clickable, and the empty logo strings leave the
    // logo boxes to the grey placeholder.
    FormulaMatchRow(
        item = ResultMatchUi.Formula(
            id = "1",
            eventName = "E-Prix de Nueva York",
            pilotName = "Antonio Felix da Costa",
            pilotNumber = "13",
            pilotLogo = "",
            teamName = "DS Techeetah",
            teamLogo = "",
            position = "1",
            points = "88",
            statusText = "Resultado final",
            dateText = "Mar 22 17:00",
            detailUrl = null
        ),
        onClick = {}
    )
}
