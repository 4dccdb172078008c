/*
 * Draws a fixed label in a red rounded box. Its font size follows the width of the card the badge
 * sits on.
 */
package com.galneria.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galneria.content.appearence.robotoFamily

/**
 * Red "EN VIVO" pill drawn over the card of a live promo; its text grows with the card width.
 */
@Composable
fun LiveBadgeComposable(
    cardWidth: Dp,
    modifier: Modifier = Modifier
) {
    // The text is 5% of the card width in dp, kept between 10 and 14 sp. A 160 dp card gives 8,
    // which is raised to 10. A 240 dp card gives 12. A 400 dp card gives 20, which is capped at
    // 14.
    val textSize = (cardWidth.value * 0.05f).coerceIn(10f, 14f).sp
    Box(
        modifier = modifier
            .background(Color(0xFFE10600), RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp)
    ) {
        Text(
            text = "EN VIVO",
            color = Color.White,
            fontSize = textSize,
            fontWeight = FontWeight.Bold,
            fontFamily = robotoFamily
        )
    }
}
