/*
 * Draws one clickable video card and, unless the caller supplies its own click handler, turns a
 * click into navigation to the video player. The composable takes its height from cardWidth times
 * aspectRatio and stacks a rounded, cropped image, a bold title of up to three lines and an
 * optional gray section line. It reads the navigation handler during composition and gives it to
 * handleVideoClickV2 on click. That function maps the promo's content type to a player call, or to
 * no action.
 */
package com.galneria.content.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import com.galneria.content.contracts.IContentPromo
import com.galneria.content.data.PromoContentType
import com.cyvirix.video.LocalVideoNavigationHandler
import com.cyvirix.video.VideoNavigationHandler

@Composable
fun VideoItemContractComponent(
    promo: IContentPromo,
    cardWidth: Dp,
    aspectRatio: Float = 0.56f, // Formato 16:9 aprox
    showSubtitle: Boolean = true,
    isLive: Boolean = false,
    headline: String? = null,
    onClick: ((IContentPromo, String?) -> Unit)? = null
)
{
    // CompositionLocal values can only be read during composition, so the handler is read here and
    // captured by the click lambda below. If it is null, every navigation call in
    // handleVideoClickV2 does nothing.
    val videoNavigationHandler = LocalVideoNavigationHandler.current

    // aspectRatio is height over width, so a 160.dp card with the default 0.56 gets an image
    // 89.6.dp tall.
    val cardHeight = cardWidth * aspectRatio

    // Card container - total width defined by cardWidth
    Column(
        modifier = Modifier
            .width(cardWidth)
            .clickable {
                // A caller-supplied onClick fully replaces the default routing. It gets the promo
                // and the headline, and handleVideoClickV2 is never called.
                if (onClick != null) {
                    onClick(promo, headline)
                } else {
                    handleVideoClickV2(
                        promo = promo,
                        videoNavigationHandler = videoNavigationHandler,
                        isLive = isLive,
                        headline = headline
                    )
                }
            }
    ) {
        // Imagen del video con alto = cardWidth * aspectRatio
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(15.dp))
                .height(cardHeight)
                .fillMaxWidth()
                .background(Color.Gray),
        ) {
            // The gray placeholder shows while loading, and the dark color shows if loading fails.
            // Crop fills the box and cuts off any overflow, and the clip on the Box rounds the
            // image corners.
            AsyncImage(
                model = promo.image,
                contentDescription = promo.title,
                modifier = Modifier.fillMaxSize(),
                placeholder = ColorPainter(Color.Gray),
                error = ColorPainter(Color(0xFF2A2A2A)),
                contentScale = ContentScale.Crop
            )
        }

        Spacer(Modifier.height(5.dp))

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

        // The subtitle and its spacer show only when showSubtitle is true and the section has
        // non-whitespace text, so an empty section leaves no extra gap.
        if (showSubtitle && promo.section.isNotBlank()) {
            Spacer(Modifier.height(2.dp))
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

/**
 * Function to handle the click on a video item
 */
private fun handleVideoClickV2(
    promo: IContentPromo,
    videoNavigationHandler: VideoNavigationHandler?,
    isLive: Boolean,
    headline: String? = null,
) {
    // Only the promo's contentType string picks the branch. The URL is videoUrl, or source when
    // videoUrl is null or empty.
    val contentType = PromoContentType.fromString(promo.contentType)
    // videoUrl, con source como respaldo
    val effectiveUrl = promo.videoUrl?.takeIf { it.isNotEmpty() } ?: promo.source

    when (contentType) {
        PromoContentType.SOCCER_MATCH,
        PromoContentType.SOCCER_MATCH_LIVE -> {
            // The player description for matches is "section - title", and live state comes from the
            // caller's isLive.
            videoNavigationHandler?.navigateToVideoPlayer(
                promo.toVideoContentData(
                    url = effectiveUrl,
                    isLive = isLive,
                    description = promo.section + " - " + promo.title,
                    headline = headline,
                )
            )
        }

        PromoContentType.VIDEO -> {
            videoNavigationHandler?.navigateToVideoPlayer(
                promo.toVideoContentData(
                    url = effectiveUrl,
                    isLive = isLive || contentType == PromoContentType.LIVE,
                    headline = headline,
                )
            )
        }

        // LIVE promos always open as live, even when the caller passed isLive = false.
        PromoContentType.LIVE -> {
            videoNavigationHandler?.navigateToVideoPlayer(
                promo.toVideoContentData(
                    url = effectiveUrl,
                    isLive = true,
                    headline = headline,
                )
            )
        }

        PromoContentType.SHOWPROMO -> {
            videoNavigationHandler?.navigateToVideoPlayer(
                promo.toVideoContentData(
                    url = effectiveUrl,
                    isLive = isLive || contentType == PromoContentType.LIVE,
                    headline = headline,
                )
            )
        }

        // A NOTA click has no effect: nothing is navigated and no callback runs.
        PromoContentType.NOTA -> {
        }

        // Para tipos desconocidos, navega como evento genérico
        PromoContentType.UNKNOWN -> {
            // Unlike the match branch, no description is passed here, and live state follows only
            // the caller's isLive flag.
            videoNavigationHandler?.navigateToVideoPlayer(
                promo.toVideoContentData(
                    url = effectiveUrl,
                    isLive = isLive,
                    headline = headline,
                )
            )
        }
    }
}
