/*
 * Renders a horizontal, scrollable row of promo cards under an optional section title, where each
 * card shows a cropped poster with an overlay, a title of up to three lines and a one-line
 * description. Card width, spacing, corner radius and text sizes come from shared group metrics
 * computed from the width the row actually receives. Each title reports its laid-out height into a
 * state map, and the tallest reported height becomes the minimum height of every title box, so
 * descriptions line up across cards once heights have been measured. Tapping anywhere on a card
 * hands its promo to the caller's callback.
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

import com.galneria.content.appearence.robotoFamily
import com.galneria.content.data.getDescriptionText
import com.galneria.content.designsystem.PromoCardOverlay
import com.galneria.content.designsystem.UiTokens
import com.galneria.content.designsystem.rememberContentGroupMetrics
import com.galneria.data.local.Promos

@Composable
fun NextEventGroupComposable(
    title: String?,
    promos: List<Promos>,
    onItemClick: (Promos) -> Unit
) {
    // An empty list returns before any layout, so neither the title nor the padded column is
    // emitted.
    if (promos.isEmpty()) return

    Column(
        modifier = Modifier.padding(horizontal = UiTokens.Padding.groupHorizontal)
    ) {

        // Null, empty and whitespace-only titles all skip the header.
        if (!title.isNullOrBlank()) {
            TitleSectionComposable(title = title)
        }

        // BoxWithConstraints exposes maxWidth, so card sizes follow the space given to this row
        // rather than the whole screen.
        BoxWithConstraints {

            // All per-card dimensions used below (cardWidth, spacing, corner, textSpacing,
            // titleText) are read from these metrics, computed for 2.8 visible cards.
            val metrics = rememberContentGroupMetrics(
                maxWidth = this.maxWidth,
                visibleCards = 2.8f
            )

            // The poster is 20% taller than it is wide; for example, a 120dp card gets a 144dp
            // poster.
            val posterHeight = metrics.cardWidth * 1.2f
            // Density is captured here because the onTextLayout callback is not composable and
            // cannot read LocalDensity itself.
            val density = LocalDensity.current

            // 🔥 MAP POR INDEX
            val titleHeights = remember(promos) {
                // A new, empty map is created whenever the promos list changes, so heights
                // measured for an old list are not reused for a new one.
                mutableStateMapOf<Int, Dp>()
            }

            // Until some title has reported, the map is empty and the value is Unspecified, so no
            // minimum height is applied. Only cards the LazyRow has already laid out contribute to
            // the maximum.
            val maxTitleHeight = titleHeights.values.maxOrNull() ?: Dp.Unspecified

            LazyRow(
                contentPadding = UiTokens.Padding.rowVertical.let { PaddingValues(it) },
                horizontalArrangement = Arrangement.spacedBy(metrics.spacing)
            ) {

                // The key combines position and id, so duplicate ids still give unique keys; two
                // promos with id "1" at positions 0 and 3 get "0:1" and "3:1".
                itemsIndexed(
                    items = promos,
                    key = { index, promo -> "$index:${promo.id}" }
                ) { index, promo ->

                    val description = promo.getDescriptionText()

                    // The click target is the whole column, so the poster, the title and the
                    // description all trigger onItemClick.
                    Column(
                        modifier = Modifier
                            .width(metrics.cardWidth)
                            .clickable { onItemClick(promo) }
                    ) {

                        // POSTER
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(metrics.corner))
                                .height(posterHeight)
                                .fillMaxWidth()
                                .background(Color.Gray)
                        ) {

                            // The gray placeholder shows while loading and the darker color on
                            // failure. Crop fills the poster box and trims whatever overflows.
                            AsyncImage(
                                model = promo.image,
                                contentDescription = promo.title,
                                modifier = Modifier.fillMaxSize(),
                                placeholder = ColorPainter(Color.Gray),
                                error = ColorPainter(Color(0xFF2A2A2A)),
                                contentScale = ContentScale.Crop
                            )

                            // matchParentSize makes the overlay exactly cover the poster without
                            // changing how the box is measured.
                            PromoCardOverlay(
                                item = promo,
                                cardWidth = metrics.cardWidth,
                                modifier = Modifier.matchParentSize()
                            )
                        }

                        Spacer(Modifier.height(metrics.textSpacing))

                        // TITLE
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .then(
                                    if (maxTitleHeight != Dp.Unspecified)
                                        Modifier.heightIn(min = maxTitleHeight)
                                    else Modifier
                                )
                        ) {
                            // Box does not pass its minimum height down to children by default, so
                            // the height reported here is the text's own height. The shared
                            // maximum therefore does not feed back into itself.
                            Text(
                                text = promo.title,
                                color = Color.White,
                                fontSize = metrics.titleText,
                                lineHeight = 18.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 3,
                                onTextLayout = { result ->
                                    val height = with(density) {
                                        // The layout height is in pixels and is converted to Dp so
                                        // it can be compared with and stored alongside other Dp
                                        // values.
                                        result.size.height.toDp()
                                    }

                                    // 🔥 evita updates innecesarios
                                    if (titleHeights[index] != height) {
                                        // Each write to the state map invalidates maxTitleHeight,
                                        // which recomposes the row and lays titles out again.
                                        // Writing only when the value differs lets this settle
                                        // instead of repeating on every layout.
                                        titleHeights[index] = height
                                    }
                                },
                                style = TextStyle(
                                    fontWeight = FontWeight.SemiBold,
                                    fontFamily = robotoFamily
                                )
                            )
                        }

                        // The gap between title and description is half the gap between poster and
                        // title.
                        Spacer(Modifier.height(metrics.textSpacing * 0.5f))

                        // DESCRIPTION
                        Text(
                            text = description,
                            color = colorResource(id = R.color.content_color),
                            fontSize = 12.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = TextStyle(
                                fontWeight = FontWeight.Medium,
                                fontFamily = robotoFamily
                            )
                        )
                    }
                }
            }
        }
    }
}

/**
 * The black background matches the white title text used on the cards.
 */
@Preview(showBackground = true, backgroundColor = 0x000000)
@Composable
private fun NextEventGroupComposablePreview() {

    // The sample titles have different lengths, so the preview shows cards whose titles wrap to
    // different line counts being aligned to the tallest one.
    val fakePromos = listOf(
        Promos(contentType="video", publicationDate="15 Abril 2026", id="1", image="", title="América vence a Chivas en un clásico lleno de emociones", durationTime="14:34"),
        Promos(id="2", image="", title="La selección mexicana prepara su siguiente partido amistoso", publicationDate="14 Abril 2026"),
        Promos(contentType="video", publicationDate="13 Abril 2026", id="3", image="", title="Resultados", durationTime="12:04")
    )

    // The non-blank title exercises the header branch.
    NextEventGroupComposable(
        title = "Próximos eventos",
        promos = fakePromos,
        onItemClick = {}
    )
}
