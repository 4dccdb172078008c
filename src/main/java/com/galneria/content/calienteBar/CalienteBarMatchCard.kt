/*
 * Draws one fixed-size, clickable match card from a MatchUiModel: a tournament title, a row with
 * both teams and their scores, a line with the date or live time and the match type, and a row of
 * three odds. The card lays these out in a weighted column, with a thin gray divider on its right
 * edge. MomioRow parses all three odd strings once to find the highest and lowest present values.
 * resolveMomioColor then re-parses each string on its own and compares it to those two bounds to
 * pick its color.
 */
package com.galneria.content.calienteBar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * The caller's modifier comes first in the chain, so its size or padding applies before the card's
 * own fixed width and height.
 */
@Composable
fun CalienteMatchCard(
    match: MatchUiModel,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Row(
        modifier =
            modifier
                .width(MatchCardWidth)
                .height(MatchCardHeight)
                .background(
                    brush = Brush.horizontalGradient(
                        colors =
                            listOf(
                                CalienteTheme.Colors.White,
                                CalienteTheme.Colors.White,
                            ),
                    ),
                ).clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Weight 1 gives the text column all the width left after the fixed-width divider Box.
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = match.tournament,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = CalienteTheme.Typography.MarcadorTag,
            )

            Spacer(modifier = Modifier.height(10.dp))

            MatchTeamsRow(model = match)

            Spacer(modifier = Modifier.height(10.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = match.date ?: if (match.isLive) match.time else "",
                    modifier = Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = CalienteTheme.Typography.TextBlack12,
                )

                Text(
                    text = match.matchType ?: "",
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = CalienteTheme.Typography.TextBlack12B,
                )
            }

            Spacer(modifier = Modifier.height(6.dp))

            MomioRow(model = match)
        }

        // Because padding comes before background, the gray fill stops 16dp above the card's
        // bottom, leaving a short gap under the divider.
        Box(
            modifier =
                Modifier
                    .width(MatchScoreDividerWidth)
                    .fillMaxHeight()
                    .padding(bottom = 16.dp)
                    .background(CalienteTheme.Colors.GrayDivider),
        )
    }
}

@Composable
private fun MatchTeamsRow(model: MatchUiModel) {
    // The two equal-weight spacers split the free width evenly, which keeps VS centered between
    // the two scores however long the team names are.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GlideImage(
            model.logo1Url,
            modifier = Modifier.size(28.dp),
        )

        Spacer(modifier = Modifier.width(4.dp))

        Text(
            text = model.team1Name,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = CalienteTheme.Typography.TextGray12B,
        )

        Spacer(modifier = Modifier.width(4.dp))

        // A blank or whitespace-only score shows as a dash, and the same holds for score2 below.
        Text(
            text = model.score1.ifBlank { "-" },
            style = CalienteTheme.Typography.TextGray12B,
        )

        Spacer(modifier = Modifier.weight(1f))

        Text(
            text = "VS",
            style = CalienteTheme.Typography.TextBlack10,
        )

        Spacer(modifier = Modifier.weight(1f))

        Text(
            text = model.score2.ifBlank { "-" },
            style = CalienteTheme.Typography.TextGray12B,
        )

        Spacer(modifier = Modifier.width(4.dp))

        Text(
            text = model.team2Name,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = CalienteTheme.Typography.TextGray12B,
        )

        Spacer(modifier = Modifier.width(4.dp))

        GlideImage(
            model.logo2Url,
            modifier = Modifier.size(28.dp),
        )
    }
}

@Composable
private fun MomioRow(model: MatchUiModel) {
    // Each missing or unparsable odd defaults to NaN and is left out of the max and min, so only
    // the odds that are actually present are compared.
    val momioLocal = parseMomioOrDefault(model.localMomio, Float.NaN)
    val momioVisit = parseMomioOrDefault(model.visitMomio, Float.NaN)
    val momioDraw = parseMomioOrDefault(model.drawMomio, Float.NaN)
    // For example, parsed values 2.5, 3.1 and NaN leave [2.5, 3.1], so the max is 3.1 and the min
    // is 2.5.
    val parsedMomios = listOf(momioLocal, momioVisit, momioDraw).filterNot { it.isNaN() }
    // With no parsable odd the list is empty and both bounds fall back to 0, but resolveMomioColor
    // gives every unparsable string yellow anyway.
    val momioMax = parsedMomios.maxOrNull() ?: 0.0f
    val momioMin = parsedMomios.minOrNull() ?: 0.0f

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The order is local, draw, visit, which is not the order the values were parsed in; only
        // the color depends on the parsed values.
        Text(
            text = model.localMomio ?: "",
            modifier = Modifier.weight(1f),
            color = resolveMomioColor(model.localMomio, momioMax, momioMin),
            style = CalienteTheme.Typography.MomioText,
        )

        Text(
            text = model.drawMomio ?: "",
            modifier = Modifier.weight(1f),
            color = resolveMomioColor(model.drawMomio, momioMax, momioMin),
            textAlign = TextAlign.Center,
            style = CalienteTheme.Typography.MomioText,
        )

        Text(
            text = model.visitMomio ?: "",
            modifier = Modifier.weight(1f),
            color = resolveMomioColor(model.visitMomio, momioMax, momioMin),
            textAlign = TextAlign.End,
            style = CalienteTheme.Typography.MomioText,
        )
    }
}

/**
 * Null or blank input returns default at once. Otherwise the regex strips characters and toFloat
 * parses the rest, and any parse exception also yields default, so the caller's NaN marks every
 * unusable odd.
 */
private fun parseMomioOrDefault(
    momio: String?,
    default: Float,
): Float {
    if (momio.isNullOrBlank()) return default
    return try {
        MomioSanitizeRegex.replace(momio, "").toFloat()
    } catch (_: Exception) {
        default
    }
}

// Highest odds are shown green, lowest red, anything else (or unparsable) yellow.
private fun resolveMomioColor(
    momio: String?,
    momioMax: Float,
    momioMin: Float,
): Color {
    // This uses the same regex as parseMomioOrDefault, so a parsed value compares exactly equal to
    // momioMax or momioMin. Null or unparsable text is always yellow.
    val momioValue =
        momio
            ?.let {
                MomioSanitizeRegex
                    .replace(it, "")
                    .toFloatOrNull()
            } ?: return CalienteTheme.Colors.MomioYellow
    // The max branch is tested first, so when only one odd is present, or all are equal, max
    // equals min and every odd turns green, never red. Ties at the top also share green.
    return when (momioValue) {
        momioMax -> CalienteTheme.Colors.MomioGreen
        momioMin -> CalienteTheme.Colors.MomioRed
        else -> CalienteTheme.Colors.MomioYellow
    }
}
