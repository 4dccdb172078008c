/*
 * Turns the screen width into a set of sizes for Compose layouts. rememberResponsiveMetrics reads
 * the width in dp and derives a scale factor from it. It multiplies fixed base values by that
 * factor and clamps each result to its own range. The ResponsiveMetrics it returns is remembered
 * per width, so only a width change rebuilds it.
 */
package com.cyvirix.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Responsive scaling utilities that adapt sizes and spacing to the device's screen width.
 * Provides a simple linear scale with clamping to avoid extremes.
 */
data class ResponsiveMetrics(
    val scale: Float,
    val isCompact: Boolean,
    val isMedium: Boolean,
    val isExpanded: Boolean,
    val screenWidthDp: Int,
    // Common spacings
    val horizontalPadding: Dp,
    val verticalPadding: Dp,
    val itemSpacing: Dp,
    val smallSpacing: Dp,
    val cardCorner: Dp,
    val iconSize: Dp,
    val logoSize: Dp,
    val dividerSpacing: Dp,
    val smallSpacingResults: Dp,
    // Text sizes
    val titleText: TextUnit,
    val bodyText: TextUnit,
    val smallText: TextUnit,
    val mediumText: TextUnit
)

@Composable
fun rememberResponsiveMetrics(): ResponsiveMetrics {
    val config = LocalConfiguration.current
    val width = config.screenWidthDp
    // Base scale relative to a 360dp baseline width, clamped to avoid over/under scaling
    val scale = (width / 360f).coerceIn(0.85f, 1.35f)

    /**
     * Together these three flags cover every width exactly once: below 360 is compact, 360 to 599
     * is medium, and 600 and above is expanded.
     */
    val isCompact = width < 360
    val isMedium = width in 360..599
    val isExpanded = width >= 600

    /**
     * scale and the flags are recomputed on each recomposition, but they depend only on width, so
     * keying remember on width keeps the cached values consistent.
     */
    return remember(width) {
        // The per-field clamps often decide the result. At 360dp the scale is 1, so cardCorner is
        // 15dp. At 480dp the scale is about 1.33, which gives cardCorner 20dp, but iconSize (about
        // 24dp) is capped at 18dp.
        ResponsiveMetrics(
            scale = scale,
            isCompact = isCompact,
            isMedium = isMedium,
            isExpanded = isExpanded,
            screenWidthDp = width,
            horizontalPadding = (12f * scale).dp.coerceIn(10.dp, 14.dp),
            verticalPadding = (12f * scale).dp.coerceIn(10.dp, 14.dp),
            itemSpacing = (12f * scale).dp.coerceIn(8.dp, 13.dp),
            smallSpacing = (8f * scale).dp.coerceIn(4.dp, 6.dp),
            cardCorner = (15f * scale).dp.coerceIn(15.dp, 20.dp),
            iconSize = (18f * scale).dp.coerceIn(16.dp, 18.dp),
            logoSize = (22f * scale).dp.coerceIn(22.dp, 24.dp),
            dividerSpacing = (12f * scale).dp.coerceIn(8.dp, 13.dp),
            smallSpacingResults = (2f * scale).dp.coerceIn(1.dp, 3.dp),
            titleText = (15f * scale).coerceIn(15f, 16f).sp,
            bodyText = (13f * scale).coerceIn(13f, 14f).sp,
            smallText = (10f * scale).coerceIn(10f, 11f).sp,
            mediumText = (12f * scale).coerceIn(12f, 13f).sp
        )
    }
}
