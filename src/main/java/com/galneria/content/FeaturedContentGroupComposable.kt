/*
 * Renders a horizontally scrolling row of promo cards under an optional heading, each card showing
 * an image with an overlay, a title and a one-line description. Card width, spacing, corners and
 * text sizes come from metrics derived from the width available to the row, and the image height
 * follows from the card width. Each title reports its laid-out height into a state map keyed by
 * item index, and the tallest recorded height becomes the minimum height of every title box, so
 * descriptions line up across cards. A click on any card hands its Promos to the caller's
 * callback.
 */
package com.galneria.content

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.galneria.content.R
import com.galneria.content.appearence.robotoFamily
import com.galneria.content.data.getDescriptionText
import com.galneria.content.designsystem.PromoCardOverlay
import com.galneria.content.designsystem.UiTokens
import com.galneria.content.designsystem.rememberContentGroupMetrics
import com.galneria.data.local.Promos

/**
 * Draws nothing for an empty list; otherwise every item becomes one card, and onItemClick receives
 * the tapped item.
 */
@Composable
fun FeaturedContentGroupComposable(
    title: String?,
    items: List<Promos>,
    onItemClick: (Promos) -> Unit
) {
    // Returning here skips the heading as well, so an empty group takes no space at all.
    if (items.isEmpty()) return

    Column(
        modifier = Modifier.padding(horizontal = UiTokens.Padding.groupHorizontal)
    ) {
        // A null, empty or whitespace-only title leaves out the heading, and the row starts at the
        // top of the column.
        if (!title.isNullOrBlank()) {
            TitleSectionComposable(title)
        }

        // BoxWithConstraints exposes maxWidth, which is the width left after the group's
        // horizontal padding, so card sizes follow the actual space.
        BoxWithConstraints() {
            // The cardWidth, spacing, corner, textSpacing, titleText and metaText values used
            // below are all read from this metrics object.
            val metrics = rememberContentGroupMetrics(
                maxWidth = maxWidth,
                visibleCards = 1.8f
            )

            // The image area is 55% of the card width; for example, a 200.dp card gets a 110.dp
            // image.
            val mediaHeight = metrics.cardWidth * 0.55f

            // The density is captured here because the onTextLayout callback is not composable and
            // cannot read LocalDensity itself.
            val density = LocalDensity.current

            // Measured title height per card index; every title is given the tallest one as its minimum height.
            val titleHeights = remember(items) { mutableStateMapOf<Int, Dp>() }
            // Stays Dp.Unspecified until a title has been measured. Reading the map here makes
            // each new recorded height recompose the row with the updated maximum. Entries remain
            // after their cards leave composition, so for the same list the maximum can only grow.
            val maxTitleHeight = titleHeights.values.maxOrNull() ?: Dp.Unspecified

            LazyRow(
                contentPadding = PaddingValues(UiTokens.Padding.rowVertical),
                horizontalArrangement = Arrangement.spacedBy(metrics.spacing)
            ) {
                // Prefixing the index keeps keys unique when ids repeat; two items with id "5" at
                // positions 0 and 3 get "0:5" and "3:5".
                itemsIndexed(items, key = { index, item -> "$index:${item.id}" }) { index, item ->
                    val descriptionText = item.getDescriptionText()
                    // The click area covers the whole card: image, title and description.
                    Column(
                        modifier = Modifier
                            .width(metrics.cardWidth)
                            .clickable { onItemClick(item) }
                    ) {
                        // Clipping comes before the background, so both the gray fill and the
                        // image follow the rounded corners.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(metrics.corner))
                                .height(mediaHeight)
                                .fillMaxWidth()
                                .background(Color.Gray)
                        ) {
                            // Shows gray while loading and a darker gray on failure; Crop fills
                            // the box and trims whatever overflows.
                            AsyncImage(
                                model = item.image,
                                contentDescription = item.title,
                                modifier = Modifier.fillMaxSize(),
                                placeholder = ColorPainter(Color.Gray),
                                error = ColorPainter(Color(0xFF2A2A2A)),
                                contentScale = ContentScale.Crop
                            )

                            // matchParentSize sizes the overlay to the image box without affecting
                            // that box's own measured size.
                            PromoCardOverlay(
                                item = item,
                                cardWidth = metrics.cardWidth,
                                modifier = Modifier.matchParentSize()
                            )
                        }

                        Spacer(modifier = Modifier.height(metrics.textSpacing))

                        // The minimum height applies only after a first measurement; before that,
                        // each title takes its natural height.
                        val titleModifier = Modifier
                            .fillMaxWidth()
                            .then(
                                if (maxTitleHeight != Dp.Unspecified) Modifier.heightIn(min = maxTitleHeight) else Modifier
                            )

                        // The minimum height sits on the Box and not on the Text, so the Text
                        // still reports its natural height and the maximum does not feed back on
                        // itself.
                        Box(modifier = titleModifier) {
                            // With maxLines 3 and an 18.sp line height, a title is at most three
                            // lines tall, and longer text ends in an ellipsis.
                            Text(
                                text = item.title,
                                modifier = Modifier,
                                color = Color.White,
                                fontSize = metrics.titleText,
                                lineHeight = 18.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 3,
                                onTextLayout = { result ->
                                    val px = result.size.height
                                    val newHeight = with(density) { px.toDp() }

                                    val current = titleHeights[index]
                                    if (current == null || current != newHeight) {
                                        // The map is written only when the height changes, which
                                        // avoids state writes and recompositions for a value that
                                        // is already stored.
                                        titleHeights[index] = newHeight
                                    }
                                },

                                style = TextStyle(
                                    fontWeight = FontWeight.SemiBold,
                                    fontFamily = robotoFamily
                                ),
                            )
                        }

                        // The gap between the title and the description is half the gap between
                        // the image and the title.
                        Spacer(modifier = Modifier.height(metrics.textSpacing * 0.5f))

                        // Always a single line, so card height differences come only from the
                        // image and the title.
                        Text(
                            text = descriptionText,
                            modifier = Modifier,
                            color = colorResource(R.color.content_color),
                            fontSize = metrics.metaText,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = TextStyle(
                                fontWeight = FontWeight.Normal,
                                fontFamily = robotoFamily,
                            ),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Previews on a black background so the white titles are visible.
 */
@Preview(showBackground = true, backgroundColor = 0xFF000000)
@Composable
private fun FeaturedContentGroupComposablePreview() {
    // The titles differ in length so that the shared minimum title height shows, and the third
    // item has no contentType or durationTime.
    val items = listOf(
        Promos(
            image = "",
            contentType = "video",
            id = "1",
            title = "América vence a Chivas en un clásico lleno de emociones",
            durationTime = "14:34",
            publicationDate = "15 Abril 2026",
        ),
        Promos(
            image = "",
            contentType = "video",
            id = "2",
            title = "La selección ",
            publicationDate = "14 Abril 2026",
            durationTime = "14:34"
        ),
        Promos(
            image = "",
            id = "3",
            title = "Resultados destacados de la jornada y lo mejor del fin de semana",
            publicationDate = "13 Abril 2026",
        )
    )

    // An empty click handler is enough, because the preview does not react to taps.
    FeaturedContentGroupComposable(
        title = "Lo más destacado",
        items = items,
        onItemClick = {}
    )
}
