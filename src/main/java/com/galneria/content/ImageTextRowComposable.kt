/*
 * Lays out one list row: a thumbnail sized from the available width on the left, and a white,
 * semi-bold title on the right that takes the remaining space. The row body is built once as a
 * lambda. It is then wrapped either in a plain Box or, when a click handler is given, in a
 * transparent clickable Surface. Thumbnail width and corner radius are computed inside
 * BoxWithConstraints, so they follow the width the parent actually grants.
 */
package com.galneria.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galneria.content.appearence.robotoFamily

@Composable
fun ImageTextRowComposable(
    title: String,
    type: ImageTextRowType,
    url: String,
    duration: String? = null,
    modifier: Modifier = Modifier,
    thumbWidthFraction: Float = 0.56f,
    thumbAspectRatio: Float = 16f / 9f,
    titleMaxLines: Int = 6,
    onClick: (() -> Unit)? = null
) {
    // Kept as a lambda so both wrappers below render the identical row without duplicating the
    // layout.
    val content: @Composable (() -> Unit) = {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // With 360dp available, 360 × 0.56 gives 201.6dp; a 150dp parent gives 84dp, raised to
            // 120dp, and a 700dp parent gives 392dp, capped at 320dp.
            val thumbWidth = (maxWidth * thumbWidthFraction).coerceIn(120.dp, 320.dp)
            // Because thumbWidth never exceeds 320dp, 2% of it is at most 6.4dp, so the result is
            // always raised to 12dp.
            val thumbCornerRadius = (thumbWidth * 0.02f).coerceIn(12.dp, 18.dp)

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                ThumbnailComposable(
                    type = type,
                    url = url,
                    duration = duration,
                    width = thumbWidth,
                    aspectRatio = thumbAspectRatio,
                    cornerRadius = thumbCornerRadius
                )

                Spacer(modifier = Modifier.width(14.dp))

                // weight(1f) gives the title whatever width is left after the thumbnail and the
                // 14dp spacer; longer text is cut to titleMaxLines with an ellipsis.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = titleMaxLines,
                    style = TextStyle(
                        fontFamily = robotoFamily,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 16.sp
                    )

                )
            }
        }
    }

    // Without a handler the row gets no click handling at all, rather than being clickable with an
    // empty action.
    if (onClick == null) {
        Box(modifier = modifier, contentAlignment = Alignment.TopStart) { content() }
    } else {
        Surface(
            onClick = onClick,
            modifier = modifier,
            color = Color.Transparent
        ) { content() }
    }
}


@Preview(showSystemUi = false)
@Composable
private fun ImageTextRowComposablePreview() {
    ImageTextRowComposable(
        title = "Resumen del partido : Necaxa 0 - 1 Pachuca | Jornada 12 |de la gran Apertura 2025 Apertura 2026 Apertura 2027",
        type = ImageTextRowType.VIDEO,
        url = "https://.../thumb.jpg",
        duration = "31:00",
        onClick = { }
    )
}
