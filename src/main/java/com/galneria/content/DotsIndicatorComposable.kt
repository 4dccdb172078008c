/*
 * Draws a row of round page dots inside a fully rounded strip. The dot whose index equals current
 * is filled solid white, and the others are filled faint white. Each dot gets a thin
 * sweep-gradient ring. Dot size and gap scale with cardWidth within fixed limits, and nothing is
 * remembered between recompositions.
 */
package com.galneria.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun DotsIndicatorComposable(
    total: Int,
    current: Int,
    cardWidth: Dp,
    modifier: Modifier = Modifier
) {
    // Responsive sizes: ~1.8% of card width for dot size, ~1.2% for spacing
    val dotSize = (cardWidth.value * 0.018f).dp.coerceIn(10.dp, 12.dp)
    // With the preview's 500dp width, dots compute to 9dp and spacing to 6dp, so both are raised
    // to their minimums of 10dp and 8dp; a 12dp dot needs about 667dp of width.
    val spacing = (cardWidth.value * 0.012f).dp.coerceIn(8.dp, 12.dp)

    // The 999dp radius exceeds any half-height, so the strip ends stay fully round; padding
    // follows the clip, so it lies inside the clipped shape.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(999.dp))
            .padding(horizontal = spacing * 2, vertical = spacing),
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A total of zero or less draws no dots, and a current outside 0 until total leaves every
        // dot faint.
        repeat(total) { index ->
            val isCurrent = index == current
            Box(
                modifier = Modifier
                    .size(dotSize)
                    .clip(CircleShape)
                    .background(if (isCurrent) Color.White else Color.White.copy(alpha = 0.12f))
                    .drawBehind {
                        // drawCircle's default radius is half the smaller side, so the stroke is
                        // centred on the dot's edge and the circular clip above hides its outer
                        // half.
                        val ringStroke = 1.5.dp.toPx()

                        // The first and last colours match, so the gradient has no visible seam
                        // where the sweep wraps around.
                        val brush = Brush.sweepGradient(
                            colors = listOf(
                                Color.White.copy(alpha = 0.7f),
                                Color.Transparent,
                                Color.White.copy(alpha = 0.3f),
                                Color.Transparent,
                                Color.White.copy(alpha = 0.4f),
                                Color.White.copy(alpha = 0.7f)
                            )
                        )
                        // Draw the gradient circle (strokeOnly)
                        drawCircle(
                            brush = brush,
                            style = Stroke(width = ringStroke)
                        )
                    }
            )
        }
    }
}

@Preview
@Composable
private fun DotsIndicatorComposablePreview() {
    DotsIndicatorComposable(
        total = 5,
        current = 2,
        cardWidth = 500.dp
    )
}
