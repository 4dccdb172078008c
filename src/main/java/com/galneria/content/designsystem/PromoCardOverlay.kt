/*
 * Draws the overlay on a promo card: a live badge at the top end for live items, otherwise a
 * centred play icon for video content, otherwise nothing. The inset and icon size scale with
 * cardWidth.
 */
package com.galneria.content.designsystem

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galneria.content.LiveBadgeComposable
import com.galneria.content.R
import com.galneria.content.data.PromoContentType
import com.galneria.content.data.getContentType
import com.galneria.data.local.Promos

@Composable
fun PromoCardOverlay(
    item: Promos,
    cardWidth: Dp,
    modifier: Modifier = Modifier
) {
    // Keyed on item.contentType, so the conversion runs again only when that field changes.
    val contentType =
        remember(item.contentType) {
            item.getContentType()
        }

    // Five percent of the card width, for example 10.dp on a 200.dp card.
    val inset =
        cardWidth * 0.05f

    // For example, a 250.dp card gives 40.dp; below 225.dp it stays 36.dp, and above 325.dp it
    // stays 52.dp.
    val iconSize =
        (cardWidth * 0.16f).coerceIn(36.dp, 52.dp)

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {

        // Live is checked first, so a live video shows only the badge and never the play icon.
        when {

            item.isLive -> {

                LiveBadgeComposable(
                    cardWidth = cardWidth,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(inset)
                )
            }

            contentType == PromoContentType.VIDEO -> {

                Icon(
                    painter = painterResource(id = R.drawable.ic_circle_play),
                    contentDescription = "Play",
                    tint = Color.Unspecified,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(iconSize)
                )
            }
        }
    }
}
