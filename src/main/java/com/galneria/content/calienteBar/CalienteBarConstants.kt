/*
 * Shared sizes and scale limits for the bar's match cards, header column, scroll controls and
 * sheets.
 */
package com.galneria.content.calienteBar

import androidx.compose.ui.unit.dp

val MatchCardWidth = 248.dp
val MatchCardHeight = 105.dp

val HeaderWidth = 96.dp
val ScrollButtonWidth = 28.dp
val ScrollDividerWidth = 1.dp
val MatchScoreDividerWidth = 0.5.dp

const val MomioScaleFactor = 0.66f
const val MomioScaleMin = 0.34f
/**
 * Matches any single plus or minus sign.
 */
val MomioSanitizeRegex = "[+-]".toRegex()

val DefaultSheetCornerRadius = 20.dp
