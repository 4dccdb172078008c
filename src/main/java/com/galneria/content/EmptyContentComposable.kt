/*
 * Shows an empty-state column with a message, a white-tinted illustration, a second message and a
 * tap target, all sized from the width it is given. BoxWithConstraints reads maxWidth, the
 * spacing, padding and icon size are derived from it, and the Column lays out with those values.
 * The only outward effect is calling customizeHereOnClick when the button is tapped.
 */
package com.galneria.content

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun EmptyContentComposable(
    modifier: Modifier,
    customizeHereOnClick: () -> Unit
) {
    BoxWithConstraints(
        modifier = modifier.wrapContentSize()
    ) {
        // Sizes scale with the available width relative to a 320dp baseline
        val scale = (maxWidth / 320.dp)

        // Each size is its baseline times scale, clamped. For example, at 480dp wide the scale is
        // 1.5, so rowH becomes 24dp, clamped to 18dp, and rowHPad becomes 30dp, clamped to 28dp.
        val rowH = (16.dp * scale).coerceIn(8.dp, 18.dp)
        val rowV = (10.dp * scale).coerceIn(8.dp, 16.dp)
        val rowHPad = (20.dp * scale).coerceIn(12.dp, 28.dp)

        // The lower clamp equals the 100dp baseline, so the icon never shrinks below 100dp on
        // narrow widths. At 160dp wide the scale is 0.5, giving 50dp, which is raised to 100dp.
        val iconSize = (100.dp * scale).coerceIn(100.dp, 200.dp)

        Column(
            modifier = Modifier
                .wrapContentSize()
                .padding(
                    start = rowHPad,
                    top = rowV,
                    end = rowHPad,
                ),
            verticalArrangement = Arrangement.spacedBy(rowH, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.empty_favs1),
                color = Color.White,
                fontSize = 16.sp
            )

            // SrcIn tinting keeps the drawable's alpha shape but fills it with white. Padding
            // after size insets the drawing, so the image occupies iconSize minus 20dp.
            Image(
                painter = painterResource(R.drawable.deportes_1),
                contentDescription = "Action Icon",
                modifier = Modifier
                    .size(iconSize)
                    .padding(10.dp),
                colorFilter = ColorFilter.tint(Color.White, BlendMode.SrcIn),
            )

            Text(
                text = stringResource(R.string.empty_favs2),
                color = Color.White,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )

            // Zero content padding stops the button from adding its own inset on top of the
            // column's spacing.
            TextButton(
                onClick = { customizeHereOnClick() },
                contentPadding = PaddingValues(0.dp),
            ) {
            }
        }
    }
}

@Preview
@Composable
private fun EmptyContentComposablePreview() {
    EmptyContentComposable(
        modifier = Modifier,
        customizeHereOnClick = {}
    )
}
