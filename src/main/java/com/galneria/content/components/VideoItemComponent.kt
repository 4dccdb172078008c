/*
 * Renders a tappable promo card: a rounded, cropped image whose height comes from the card width
 * and aspect ratio, a bold title of up to three lines, and an optional one-line section label. A
 * tap goes to the caller's onClick when one is given. Otherwise handleVideoClick picks a route
 * from the promo's content type and asks the video navigation handler to open the player with data
 * built from the promo. Every navigation call uses a safe call, so with a null handler that
 * fallback tap does nothing.
 */
package com.galneria.content.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.galneria.content.appearence.sfpro
import com.galneria.content.data.PromoContentType
import com.galneria.content.data.getContentType
import com.galneria.data.local.Promos
import com.cyvirix.video.LocalVideoNavigationHandler
import com.cyvirix.video.VideoNavigationHandler

@Composable
fun VideoItemComponent(
    promo: Promos,
    cardWidth: Dp,
    aspectRatio: Float = 0.56f,
    showSubtitle: Boolean = true,
    isLive:Boolean = false,
    headline: String? = null,
    onClick:((Promos, headline:String?) -> Unit)? = null
) {
    // Read here during composition because a composition local's current value can't be read
    // inside the non-composable click lambda; the captured handler is then passed to
    // handleVideoClick.
    val videoNavigationHandler = LocalVideoNavigationHandler.current

    // For example, a 160.dp card with the default 0.56 ratio gives an image area 89.6.dp tall.
    val height = cardWidth * aspectRatio

    Column(
        modifier = Modifier
            .width(cardWidth)
            .clickable {
                // A non-null onClick returns Unit, which is non-null, so the elvis fallback never
                // runs after it. The default navigation runs only when onClick is null.
                onClick?.invoke(promo, headline) ?: handleVideoClick(
                    promo = promo,
                    videoNavigationHandler = videoNavigationHandler,
                    isLive = isLive,
                    headline = headline
                )
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Clip comes first so that both the gray background and the image inside are drawn with
        // rounded corners.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(15.dp))
                .height(height)
                .fillMaxWidth()
                .background(Color.Gray),
            contentAlignment = Alignment.TopStart
        ) {
            // The placeholder matches the box's gray while loading, and a separate fixed color
            // shows on failure. Crop fills the whole box and cuts off any overflow.
            AsyncImage(
                model = promo.image,
                contentDescription = promo.title,
                modifier = Modifier.fillMaxSize(),
                placeholder = ColorPainter(Color.Gray),
                error = ColorPainter(Color(0xFF2A2A2A)),
                contentScale = ContentScale.Crop
            )
        }

        Spacer(modifier = Modifier.height(5.dp))

        Text(
            text = promo.title,
            color = Color.White,
            fontSize = 14.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
            style = TextStyle(
                fontWeight = FontWeight.Bold,
                fontFamily = sfpro
            )
        )

        // A section that is empty or only whitespace hides both the spacer and the label, even
        // when showSubtitle is true.
        if (showSubtitle && promo.section.isNotBlank()) {
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = promo.section,
                color = Color.Gray,
                fontSize = 12.sp,
                maxLines = 1,
                style = TextStyle(
                    fontWeight = FontWeight.Medium,
                    fontFamily = sfpro
                )
            )
        }
    }
}

private fun handleVideoClick(
    promo: Promos,
    videoNavigationHandler: VideoNavigationHandler?,
    isLive:Boolean,
    headline: String? = null
) {
    // This result picks the branch, and the LIVE check below calls getContentType a second time.
    val type = promo.getContentType()

    when (type) {

        PromoContentType.VIDEO,
        PromoContentType.SHOWPROMO,
        PromoContentType.LIVE
            -> {
            // The type LIVE forces live playback even when isLive is false. VIDEO and SHOWPROMO
            // follow isLive alone.
            videoNavigationHandler?.navigateToVideoPlayer(
                promo.toVideoContentData(
                    url = promo.source,
                    isLive = isLive || promo.getContentType() == PromoContentType.LIVE,
                    headline = headline
                )
            )
        }

        PromoContentType.SOCCER_MATCH,
        PromoContentType.SOCCER_MATCH_LIVE
            -> {

            // Live here comes only from isLive, even for SOCCER_MATCH_LIVE. The player description is
            // the section and title joined by " - ".
            videoNavigationHandler?.navigateToVideoPlayer(
                promo.toVideoContentData(
                    url = promo.source,
                    isLive = isLive,
                    description = promo.section + " - " + promo.title,
                    headline = headline
                )

            )

        }

        PromoContentType.NOTA -> {
            // las notas no abren el reproductor
        }

        // Unknown types still open the player with the source URL and with isLive as given, unlike
        // NOTA, which does nothing.
        PromoContentType.UNKNOWN -> {
            videoNavigationHandler?.navigateToVideoPlayer(
                promo.toVideoContentData(
                    url = promo.source,
                    isLive = isLive,
                    headline = headline
                )
            )
        }
    }
}
