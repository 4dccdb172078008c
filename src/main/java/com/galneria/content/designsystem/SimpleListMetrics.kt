/*
 * Computes padding, spacing, icon and text sizes for a list row from the available width. It takes
 * a scale, corner and text sizes from rememberContentGroupMetrics, multiplies fixed dp bases by
 * that scale and clamps each result to its own range. The result is memoized per width and group
 * metrics.
 */
package com.galneria.content.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceIn

data class SimpleListMetrics(
    val horizontalPad: Dp,
    val itemBottomPad: Dp,
    val rowSpacing: Dp,
    val thumbWidth: Dp,
    val corner: Dp,
    val titleText: TextUnit,
    val titleLineHeight: TextUnit,
    val metaText: TextUnit,
    val metaTopSpacing: Dp,
    val playIconSize: Dp
)

@Composable
fun rememberSimpleListMetrics(maxWidth: Dp): SimpleListMetrics {
    val m = rememberContentGroupMetrics(maxWidth, UiTokens.Card.MATCHSLIDERCARDS)

    /**
     * Keys are compared by equality, so a new instance is built only when maxWidth or the group
     * metrics change.
     */
    return remember(maxWidth, m) {
        // Example with scale 1.2: horizontalPad 12dp stays inside 10–16dp, but playIconSize 48dp
        // is clamped to 44dp. thumbWidth is not clamped: 360dp gives 151.2dp.
        SimpleListMetrics(
            horizontalPad = (10.dp * m.scale)
                .coerceIn(10.dp, 16.dp),

            itemBottomPad = (10.dp * m.scale)
                .coerceIn(8.dp, 14.dp),

            rowSpacing = (8.dp * m.scale)
                .coerceIn(8.dp, 12.dp),

            thumbWidth = maxWidth * 0.42f,

            corner = m.corner,

            titleText = m.titleText,

            titleLineHeight = UiTokens.Text.titleLineHeight,

            metaText = m.metaText,

            metaTopSpacing = (UiTokens.Space.textMin * m.scale)
                .coerceIn(UiTokens.Space.textMin, 8.dp),

            playIconSize = (40.dp * m.scale)
                .coerceIn(32.dp, 44.dp)
        )
    }
}
