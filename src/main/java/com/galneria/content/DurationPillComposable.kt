/*
 * Shows a short text, such as a duration, on one line inside a rounded translucent grey pill that
 * sizes itself to the text plus padding.
 */
package com.galneria.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Composable
fun DurationPillComposable(
    text: String,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xD9D9D9D9))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    ) {
        // With maxLines 1 and Clip overflow, text that is too long is cut off at the edge rather
        // than ending in an ellipsis.
        Text(
            text = text,
            color = Color(0xFF393939),
            overflow = TextOverflow.Clip,
            maxLines = 1
        )
    }
}

@Preview
@Composable
private fun DurationPillPreview() {
    DurationPillComposable(text = "12:33")
}
