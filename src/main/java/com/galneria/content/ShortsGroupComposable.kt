/*
 * Shows a horizontally scrolling row of tall poster cards for a list of Promos, with an optional
 * title above it, and reports each tap through onItemClick. The width left after horizontal
 * padding is measured by BoxWithConstraints and passed to rememberContentGroupMetrics. That call
 * returns the card width, spacing, corner radius and text sizes that every card uses, and the
 * poster height is derived from the card width. Each card stacks a cropped image with an overlay,
 * a spacer and a title.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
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
import androidx.compose.ui.tooling.preview.Preview

import coil3.compose.AsyncImage

import com.galneria.content.appearence.robotoFamily
import com.galneria.content.data.getDescriptionText
import com.galneria.content.designsystem.PromoCardOverlay
import com.galneria.content.designsystem.UiTokens
import com.galneria.content.designsystem.rememberContentGroupMetrics
import com.galneria.data.local.Promos

@Composable
fun ShortsGroupComposable(
    title: String?,
    items: List<Promos>,
    onItemClick: (Promos) -> Unit
) {
    // An empty list emits nothing, not even the title, so there is never a header with no cards
    // under it.
    if (items.isEmpty()) return

    Column(
        modifier = Modifier.padding(horizontal = UiTokens.Padding.groupHorizontal),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null or blank title only drops the header; the row of cards is still shown.
        title?.takeIf { it.isNotBlank() }?.let {
            TitleSectionComposable(it)
        }

        // maxWidth here is the width left inside the Column's horizontal padding, so the metrics
        // are computed from the space the row can actually use.
        BoxWithConstraints {
            val metrics = rememberContentGroupMetrics(
                maxWidth = maxWidth,
                visibleCards = 2.8f
            )

            // The poster is 1.6 times as tall as it is wide, so a 120.dp card gets a 192.dp
            // poster.
            val posterHeight = metrics.cardWidth * 1.600f

            // PaddingValues with a single value applies rowVertical to all four sides of the row.
            LazyRow(
                contentPadding = PaddingValues(UiTokens.Padding.rowVertical),
                horizontalArrangement = Arrangement.spacedBy(metrics.spacing)
            ) {
                // LazyRow keys must be unique. Prefixing the index keeps two items with the same
                // id apart: id "5" at positions 0 and 3 gives "0:5" and "3:5". A key still changes
                // whenever an item moves to another index.
                itemsIndexed(
                    items = items,
                    key = { index, line -> "${index}:${line.id}" }
                ) { _, line ->
                    val bodyText = line.getDescriptionText()

                    // The whole column is clickable, so tapping the poster or the title passes
                    // this item to onItemClick.
                    Column(
                        modifier = Modifier
                            .width(metrics.cardWidth)
                            .clickable { onItemClick(line) },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // clip comes first, so the gray background and the image drawn inside are
                        // both cut to the rounded corners.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(metrics.corner))
                                .height(posterHeight)
                                .fillMaxWidth()
                                .background(Color.Gray)
                        ) {
                            // Crop fills the poster box and trims the overflow. The gray
                            // placeholder matches the box background while loading, and a darker
                            // color is drawn if loading fails.
                            AsyncImage(
                                model = line.image,
                                contentDescription = line.title,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                                placeholder = ColorPainter(Color.Gray),
                                error = ColorPainter(Color(0xFF2A2A2A)),
                            )

                            // matchParentSize sizes the overlay to the box without changing how
                            // the box is measured.
                            PromoCardOverlay(
                                item = line,
                                cardWidth = metrics.cardWidth,
                                modifier = Modifier.matchParentSize()
                            )
                        }

                        Spacer(Modifier.height(metrics.textSpacing))

                        // The title is capped at three lines and ends in an ellipsis when it is
                        // longer.
                        Text(
                            text = line.title,
                            color = Color.White,
                            fontSize = metrics.titleText,
                            style = TextStyle(
                                fontWeight = FontWeight.SemiBold,
                                fontFamily = robotoFamily
                            ),
                            maxLines = 3,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }
    }
}

@Preview(widthDp = 420, heightDp = 400)
@Composable
private fun ShortsGroupComposablesPreview() {
    // Only the first sample sets contentType; the other two rely on the Promos defaults for every
    // field they omit.
    ShortsGroupComposable(
        title = "Sample Shorts",
        items = listOf(
            Promos(
                contentType = "video",
                image = "",
                id = "1",
                publicationDate = "15 Abril 2026",
                title = "Am\u00e9rica vence a Chivas en un cl\u00e1sico lleno de emociones"
            ),
            Promos(
                image = "",
                id = "2",
                publicationDate = "14 Abril 2026",
                title = "La selecci\u00f3n mexicana prepara su siguiente partido amistoso"
            ),
            Promos(
                image = "",
                id = "3",
                publicationDate = "13 Abril 2026",
                title = "Resultados destacados de la jornada y lo mejor del fin de semana"
            )
        ),
        onItemClick = {}
    )
}
