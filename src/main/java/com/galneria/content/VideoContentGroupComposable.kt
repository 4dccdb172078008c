/*
 * Shows a horizontally scrolling row of promo cards under an optional heading, and hands the
 * tapped card's Promos to onItemClick. Card width, spacing, corner radius and text sizes come from
 * rememberContentGroupMetrics, computed from the width that BoxWithConstraints reports. Titles are
 * lined up through a shared state map. Each card's text layout callback records its measured title
 * height, and every card then uses the tallest as a minimum height, so the row recomposes once
 * after the first layout pass.
 */
package com.galneria.content

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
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
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp

import coil3.compose.AsyncImage

import com.galneria.content.appearence.robotoFamily
import com.galneria.content.data.getDescriptionText
import com.galneria.content.designsystem.PromoCardOverlay
import com.galneria.content.designsystem.UiTokens
import com.galneria.content.designsystem.rememberContentGroupMetrics
import com.galneria.data.local.Promos

@Composable
fun VideoContentGroupComposable(
    title: String?,
    items: List<Promos>,
    onItemClick: (Promos) -> Unit
) {
    // An empty list emits nothing at all, not even the heading.
    if (items.isEmpty()) return

    Column(
        modifier = Modifier.padding(horizontal = UiTokens.Padding.groupHorizontal),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null, empty or whitespace-only title skips the heading entirely.
        title?.takeIf { it.isNotBlank() }?.let { TitleSectionComposable(it) }

        BoxWithConstraints {
            // Metrics are derived from the constraint's maxWidth, so card size follows the space
            // the parent gives this group.
            val metrics = rememberContentGroupMetrics(maxWidth, 1.25f)
            // The image area is 55% of the card width; for example, a 200.dp card gets a 110.dp
            // tall image.
            val mediaHeight = metrics.cardWidth * 0.55f

            val density = LocalDensity.current

            // Measured title heights per index; the tallest one is applied to every card so titles line up
            val titleHeights = remember(items) { mutableStateMapOf<Int, Dp>() }
            // Reading values here subscribes this scope to the map, so any newly reported height
            // recomposes the row. The map is remembered with items as its key, so a new list
            // starts empty. Until a title reports, the result is Dp.Unspecified and no minimum is
            // applied.
            val maxTitleHeight = titleHeights.values.maxOrNull() ?: Dp.Unspecified

            LazyRow(
                contentPadding = PaddingValues(UiTokens.Padding.rowVertical),
                horizontalArrangement = Arrangement.spacedBy(metrics.spacing)
            ) {
                // The key combines position and id, so repeated ids still give distinct keys; for
                // example, two items with id "7" at positions 0 and 1 become "0:7" and "1:7".
                itemsIndexed(items, key = { index, item -> "$index:${item.id}" }) { index, item ->
                    val description = item.getDescriptionText()

                    // The whole card column is the click target, and its width is fixed so every
                    // card in the row is the same width.
                    Column(
                        modifier = Modifier
                            .width(metrics.cardWidth)
                            .clickable { onItemClick(item) },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Clipping comes before the background, so the gray fill behind the image
                        // also gets the rounded corners.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(metrics.corner))
                                .height(mediaHeight)
                                .fillMaxWidth()
                                .background(Color.Gray),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Gray is shown while the image loads and a darker fill on error. Crop
                            // fills the box and trims whatever falls outside it.
                            AsyncImage(
                                model = item.image,
                                contentDescription = item.title,
                                modifier = Modifier.fillMaxSize(),
                                placeholder = ColorPainter(Color.Gray),
                                error = ColorPainter(Color(0xFF2A2A2A)),
                                contentScale = ContentScale.Crop
                            )

                            // matchParentSize sizes the overlay to the image box without letting
                            // the overlay change the box's own measured size.
                            PromoCardOverlay(
                                item = item,
                                cardWidth = metrics.cardWidth,
                                modifier = Modifier.matchParentSize()
                            )
                        }

                        Spacer(modifier = Modifier.height(metrics.textSpacing))

                        // The minimum is applied to the Box, not the Text. Box does not pass
                        // minimum constraints to its children, so each title keeps reporting its
                        // natural height, and the shared maximum cannot grow on its own.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .then(
                                    if (maxTitleHeight != Dp.Unspecified)
                                        Modifier.heightIn(min = maxTitleHeight)
                                    else Modifier
                                ),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // The callback is remembered per density, map and index, so the same
                            // lambda instance is reused across recompositions of this card.
                            val onTextLayout = remember(density, titleHeights, index) {
                                { res: TextLayoutResult ->
                                    val h = with(density) { res.size.height.toDp() }
                                    // The write is skipped when the stored height already equals
                                    // the new one, so repeated layouts with an unchanged title do
                                    // not change the map.
                                    titleHeights[index].let { prev ->
                                        if (prev == null || prev != h) {
                                            titleHeights[index] = h
                                        }
                                    }
                                }
                            }

                            // Titles are capped at three lines and ellipsized; a shorter title is
                            // padded by the Box minimum to match the tallest card.
                            Text(
                                text = item.title,
                                color = Color.White,
                                fontSize = metrics.titleText,
                                lineHeight = UiTokens.Text.titleLineHeight,
                                maxLines = 3,
                                overflow = TextOverflow.Ellipsis,
                                onTextLayout = onTextLayout,
                                style = TextStyle(
                                    fontFamily = robotoFamily,
                                    fontWeight = FontWeight.SemiBold
                                )
                            )
                        }

                        // The gap here is half the title spacing; for example, 8.dp of textSpacing
                        // gives 4.dp.
                        Spacer(modifier = Modifier.height(metrics.textSpacing * 0.5f))

                        // The description is kept to a single line.
                        Text(
                            text = description,
                            color = colorResource(R.color.content_color),
                            fontSize = metrics.metaText,
                            maxLines = 1,
                            style = TextStyle(
                                fontFamily = robotoFamily,
                                fontWeight = FontWeight.Medium
                            )
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders the group in the IDE preview with sample data and no real click handling.
 */
@Preview
@Composable
private fun VideoContentGroupComposablePreview() {
    // The sample titles differ in length, so the preview shows how cards share the tallest title
    // height.
    val items = listOf(
        Promos(
            id = "1",
            image = "",
            title = "América vence a Chivas en un clásico lleno de emociones",
            matchTime = "16:00 hrs",
            contentType = "video"
        ),
        Promos(
            id = "2",
            image = "",
            title = "La selección mexicana prepara su siguiente partido amistoso",
            matchTime = "16:00 hrs"
        ),
        Promos(
            id = "3",
            image = "",
            title = "Resultados destacados de la jornada y lo mejor del fin de semana",
            matchTime = "16:00 hrs"
        )
    )

    // The click handler does nothing, so tapping a card in the preview has no effect.
    VideoContentGroupComposable(
        title = "Zona Fútbol",
        items = items,
        onItemClick = { }
    )
}
