/*
 * Draws a full-height edge control: a shadowed row holding a narrow gradient divider and then a
 * translucent white button with a right arrow. It keeps no scroll state; a tap only calls
 * onScrollRequest, so the caller decides what scrolls.
 */
package com.galneria.content.calienteBar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp

@Composable
fun ScrollControl(
    onScrollRequest: () -> Unit,
    modifier: Modifier = Modifier
) {
    // clip = false lets the 16 dp shadow spill past the row's bounds onto neighbouring content
    // rather than being cut off.
    Row(
        modifier = modifier
            .fillMaxHeight()
            .shadow(
                elevation = 16.dp,
                shape = RectangleShape,
                clip = false,
                ambientColor = Color.Black,
                spotColor = Color.Black
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The gradient runs start to end, so its darker 0x26 black edge sits against the content
        // before the control and fades toward the button.
        Box(
            modifier = Modifier
                .width(ScrollDividerWidth)
                .fillMaxHeight()
                .background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            Color(0x26000000),
                            Color.Transparent
                        )
                    )
                )
        )

        // Remembering the interaction source keeps one instance across recompositions, so a ripple
        // in progress is not reset.
        Box(
            modifier = Modifier
                .width(ScrollButtonWidth)
                .fillMaxHeight()
                .background(Color(0xD9FFFFFF))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = ripple(),
                    onClick = { onScrollRequest() }
                ),
            contentAlignment = Alignment.Center
        ) {
            // Screen readers announce this description for the button.
            Icon(
                imageVector = IcRightArrow,
                contentDescription = "Right arrow",
                tint = Color.Black
            )
        }
    }
}
