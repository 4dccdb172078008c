/*
 * Bundles the sizes computed together for one content group's cards: scale, widths, text sizes,
 * corners and gaps.
 */
package com.galneria.content.designsystem

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

data class ContentGroupMetrics(
    val scale: Float,
    val spacing: Dp,
    val cardWidth: Dp,
    val titleText: TextUnit,
    val metaText: TextUnit,
    val corner: Dp,
    val textSpacing: Dp
)
