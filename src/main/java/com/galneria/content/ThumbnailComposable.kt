/*
 * Draws a fixed-width card whose height follows the aspect ratio, loads the image from a URL, and
 * for video rows overlays a play icon and an optional duration pill. Overlay sizes come from the
 * card's smaller side, clamped to dp limits.
 */
package com.galneria.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

@Composable
fun ThumbnailComposable(
    type: ImageTextRowType,
    url: String,
    duration: String?,
    width: Dp,
    aspectRatio: Float,
    cornerRadius: Dp = 0.dp
) {
    // The clip comes before the background, so the dark fill and the image both get the rounded
    // corners. The fill shows wherever the image is missing.
    Box(
        modifier = Modifier
            .width(width)
            .aspectRatio(aspectRatio)
            .clip(RoundedCornerShape(cornerRadius))
            .background(Color(0xFF1F2A3A)),
        contentAlignment = Alignment.TopStart
    ) {
        // A gray placeholder shows while loading. The null description marks the image as
        // decorative.
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            placeholder = ColorPainter(Color.Gray)
        )

        // Only video rows get an overlay; other types show the bare image.
        if (type == ImageTextRowType.VIDEO) {
            BoxWithConstraints(
                modifier = Modifier.fillMaxSize()
            ) {
                // Icon and padding scale with the smaller side of the thumbnail
                val base = minOf(maxWidth, maxHeight)

                // At 300dp wide and 16:9, the height is 168.75dp, so base is 168.75 and 168.75 ×
                // 0.36 = 60.75. That stays within 38–64 and gives 60.75 × 0.72 = 43.74dp.
                val playSize = (base * 0.36f).coerceIn(38.dp, 64.dp) * 0.72f
                // playSize already lies between 27.36 and 46.08dp, so the result ends up between
                // 27.36 and 46dp.
                val playIconSize = playSize.coerceIn(22.dp, 46.dp)

                // 168.75 × 0.06 = 10.125dp. An 80dp base would give 4.8, which is raised to 6dp.
                val edgePadding = (base * 0.06f).coerceIn(6.dp, 12.dp)

                // An unspecified tint keeps the drawable's own colors.
                Icon(
                    painter = painterResource(R.drawable.ic_circle_play),
                    contentDescription = "Play",
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(playIconSize),
                    tint = Color.Unspecified
                )

                // A null or blank duration hides the pill. The padding is applied after align, so
                // it insets the pill from the corner.
                if (!duration.isNullOrBlank()) {
                    DurationPillComposable(
                        text = duration,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(edgePadding)
                    )
                }
            }
        }
    }
}

// PREVIEWS
@Preview(showBackground = true, device = "id:pixel_9")
@Composable
private fun ThumbnailComposablePreview() {
    // This previews the video overlay with a duration pill at the sizes traced above.
    ThumbnailComposable(
        type = ImageTextRowType.VIDEO,
        url = "",
        duration = "2:30",
        width = 300.dp,
        aspectRatio = 16f / 9f
    )
}
