/*
 * Shows a horizontally scrolling, snapping row of promo cards sized from the available width, with
 * a dot indicator underneath when there is more than one promo. The composable measures its
 * constraints, derives card size and corner radius, and builds one card per Promos item keyed by
 * stableKey, so per-item remembered state follows its promo. Each card layers a cropped image, a
 * bottom gradient, PromoCardOverlay and a bottom-aligned text column, and adds a live progress bar
 * only while the promo is judged live. The lazy list state is shared by the snap fling behavior
 * and by the derived currentIndex that drives the dots.
 */
package com.galneria.content

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.snapping.SnapLayoutInfoProvider
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.galneria.content.appearence.robotoFamily
import com.galneria.content.data.LiveProgressBarComposable
import com.galneria.content.data.isLiveNow
import com.galneria.content.data.rememberPromoNowMillis
import com.galneria.content.data.rememberPromoSubtitle
import com.galneria.content.designsystem.PromoCardOverlay
import com.galneria.content.designsystem.UiTokens
import com.galneria.data.local.Promos
import com.galneria.utils.theme.DarkBlue
import kotlin.math.abs

/**
 * Renders items in list order and passes the tapped Promos back through onFeaturedClick. An empty
 * list gives an empty row, no dots and a currentIndex of 0.
 */
@Composable
fun LiveContentComposable(
    items: List<Promos>,
    onFeaturedClick: (Promos) -> Unit,
) {
    // BoxWithConstraints supplies maxWidth, so every size below follows the incoming width rather
    // than a fixed screen size.
    BoxWithConstraints {
        // ===== Working Values =====

        val sidePadding = 10.dp
        val cardSpacing = 10.dp

        val screenWidth = maxWidth

        // Divisor that makes one card slightly narrower than the row, so a slice of the next card
        // shows at the edge.
        val VISIBLE_CARDS = 1.12f

        // Both side paddings and one gap are subtracted before dividing: on a 360dp width, (360 -
        // 20 - 10) / 1.12 ≈ 294.6dp, and the row's 340dp inner width minus that card and the 10dp
        // gap leaves about 35dp of the next card visible.
        val cardWidth =
            (screenWidth - (sidePadding * 2) - cardSpacing) / VISIBLE_CARDS

        // Fixed portrait ratio: the 294.6dp card from the example above is about 465.5dp tall.
        val cardHeight = cardWidth * 1.58f

        val verticalInnerPadding = 5.dp
        val horizontalInnerPadding = 20.dp
        val innerSpacing = 10.dp

        // Two percent of the card width, clamped: 294.6dp gives 5.9dp, which is raised to 14dp,
        // and the 20dp cap only applies from a 1000dp card width.
        val cardRadius =
            (cardWidth * 0.02f).coerceIn(14.dp, 20.dp)


        val listState = rememberLazyListState()

        // Remembered per list state so the snap provider, and the fling behavior built from it,
        // are not recreated on every recomposition.
        val snapLayoutInfoProvider = remember(listState) {
            SnapLayoutInfoProvider(
                lazyListState = listState,
                snapPosition = SnapPosition.Start
            )
        }

        // Flings settle with a card aligned to the start edge of the row instead of stopping
        // between cards.
        val flingBehavior = rememberSnapFlingBehavior(snapLayoutInfoProvider)

        // Index of the visible card closest to the start of the viewport
        val currentIndex by remember(listState, items) {
            // derivedStateOf reads the scrolling layout info but only notifies readers when the
            // resulting index changes, so the dots recompose once per card rather than on every
            // scroll frame; keying remember on items rebuilds it when the list changes.
            derivedStateOf {
                val layoutInfo = listState.layoutInfo
                val visibleItems = layoutInfo.visibleItemsInfo
                if (visibleItems.isNotEmpty() && items.isNotEmpty()) {
                    val viewportStart = layoutInfo.viewportStartOffset
                    // Picks the visible item whose offset lies nearest the viewport start, then
                    // clamps it so the index never exceeds items.lastIndex.
                    visibleItems
                        .minByOrNull { abs(it.offset - viewportStart) }
                        ?.index
                        ?.coerceIn(0, items.lastIndex)
                        ?: 0
                } else {
                    0
                }
            }
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The row shares listState with the snap provider and with the index calculation;
            // contentPadding insets the first and last card by 10dp.
            LazyRow(
                modifier = Modifier.padding(
                    vertical = UiTokens.Padding.rowVertical
                ),
                state = listState,
                contentPadding = PaddingValues(horizontal = sidePadding),
                horizontalArrangement = Arrangement.spacedBy(cardSpacing),
                flingBehavior = flingBehavior
            ) {

                // Each promo is keyed by stableKey, so items must differ in at least one of the
                // six key fields, because a LazyRow rejects duplicate keys.
                items(
                    items,
                    key = { stableKey(it) },
                ) { featured ->
                    val promoNowMillis = rememberPromoNowMillis(featured)
                    // The subtitle is computed from the same time value as the live check, and a
                    // blank result hides the description line.
                    val description = rememberPromoSubtitle(featured, promoNowMillis)
                    val showDescription = description.isNotBlank()
                    
                    // ===== Computed Live State =====
                    val isLiveCard = remember(
                        featured.isLive,
                        featured.startTime,
                        featured.endTime,
                        promoNowMillis
                    ) {
                        // Keyed on the live flag, both times and the current time, so the live
                        // decision is recomputed when any of them changes and reused otherwise.
                        featured.isLiveNow(
                            promoNowMillis
                        )
                    }

                    // Keeps the same click lambda across recompositions until the callback or the
                    // promo changes, so the Card is not handed a new onClick each time.
                    val onCardClick = remember(
                        onFeaturedClick,
                        featured
                    ) { { onFeaturedClick(featured) } }

                    // ===== Modern Card =====
                    Card(
                        modifier = Modifier
                            .width(cardWidth)
                            .height(cardHeight),
                        shape = RoundedCornerShape(cardRadius),
                        colors = CardDefaults.cardColors(
                            containerColor = Color.Transparent
                        ),
                        onClick = onCardClick,
                    ) {

                        // Children draw in order, back to front: the image, cropped to fill the
                        // card with gray while loading and a darker gray on failure; then the
                        // gradient over the bottom 45% behind the white text; then the overlay;
                        // and finally the text column.
                        Box(
                            modifier = Modifier.fillMaxSize()
                        ) {

                            // ===== Background Image =====
                            AsyncImage(
                                model = featured.image,
                                contentDescription = featured.title,
                                modifier = Modifier.fillMaxSize(),
                                placeholder = ColorPainter(Color.Gray),
                                error = ColorPainter(Color(0xFF2A2A2A)),
                                contentScale = ContentScale.Crop
                            )

                            // ===== Gradient Overlay =====
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .fillMaxHeight(0.45f)
                                    .align(Alignment.BottomCenter)
                                    .background(
                                        brush = Brush.verticalGradient(
                                            colors = listOf(
                                                Color(0x666666),
                                                Color(0xFF393939),
                                                DarkBlue
                                            )
                                        )
                                    )
                            )

                            // matchParentSize sizes the overlay to the card without affecting the
                            // Box's own measurement; the overlay also receives cardWidth.
                            PromoCardOverlay(
                                item = featured,
                                cardWidth = cardWidth,
                                modifier = Modifier.matchParentSize()
                            )

                            // ===== Content =====
                            Column(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(
                                        vertical = verticalInnerPadding
                                    ),
                                verticalArrangement = Arrangement.Bottom,
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {

                                // ===== Title =====
                                Text(
                                    text = featured.title,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = horizontalInnerPadding),
                                    color = Color.White,
                                    fontSize = 20.sp,
                                    textAlign = TextAlign.Center,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2,
                                    style = TextStyle(
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = robotoFamily
                                    ),
                                )

                                // The spacer and the description appear together, so no gap is
                                // left when the subtitle is blank.
                                if (showDescription) {
                                    Spacer(Modifier.height(innerSpacing))
                                    Text(
                                        text = description,
                                        maxLines = 1,
                                        style = TextStyle(
                                            color = Color.White,
                                            fontSize = 14.sp,
                                            fontWeight = FontWeight.Medium,
                                            fontFamily = robotoFamily
                                        )
                                    )
                                }

                                // The progress bar appears only for cards judged live at
                                // promoNowMillis, with the same horizontal padding as the title.
                                if (isLiveCard) {
                                    Spacer(Modifier.height(innerSpacing))
                                    LiveProgressBarComposable(
                                        promos = featured,
                                        horizontalPadding = horizontalInnerPadding
                                    )
                                }

                                // This spacer is unconditional, so the lowest element sits 15dp
                                // above the card bottom: this 10dp spacer plus the column's 5dp
                                // vertical padding.
                                Spacer(modifier = Modifier.height(innerSpacing))
                            }
                        }
                    }
                }
            }


            // With zero or one promo the spacer and dots are skipped; otherwise the dots receive
            // currentIndex, which is always within 0..items.lastIndex.
            if (items.size > 1) {
                Spacer(modifier = Modifier.height(10.dp))

                DotsIndicatorComposable(
                    total = items.size,
                    current = currentIndex,
                    cardWidth = cardWidth,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                )
            }
        }
    }
}

/**
 * Builds the LazyRow key by joining id, linkPermanente, title, image, contentType and
 * publicationDate with "|", so two promos share a key only when all six fields render identically.
 */
private fun stableKey(promos: Promos): String {
    val contextualKey = listOf(
        promos.id,
        promos.linkPermanente,
        promos.title,
        promos.image,
        promos.contentType,
        promos.publicationDate
    ).joinToString(separator = "|")
    // "|||||" is what six empty fields produce; in that case the key is rebuilt from a
    // "promo-fallback" prefix followed by image, contentType, publicationDate and id.
    return if (contextualKey.isBlank() || contextualKey == "|||||") {
        listOf(
            "promo-fallback",
            promos.image,
            promos.contentType,
            promos.publicationDate,
            promos.id
        ).joinToString(separator = "|")
    } else {
        contextualKey
    }
}

/**
 * Preview at 840dp wide, where cards come out at (840 - 30) / 1.12 ≈ 723.2dp wide.
 */
@Preview(showBackground = true, widthDp = 840, heightDp = 520)
@Composable
private fun LiveContentComposablePreview() {
    // The three items have distinct ids and therefore distinct keys, and only the first sets
    // isLive together with start and end times.
    val previewItems =
        listOf(
            Promos(
                id = "1",
                image = "",
                title = "América vence a Chivas en un clásico lleno de emociones",
                isLive = true,
                matchTime = "16:00 hrs",
                startTime = "1776697200000",
                endTime = "1776711600000"
            ),
            Promos(
                id = "2",
                image = "",
                title = "La selección mexicana prepara su siguiente partido amistoso",
                matchTime = "16:00 hrs",
            ),
            Promos(
                id = "3",
                image = "",
                title = "Resultados destacados de la jornada y lo mejor del fin de semana",
                matchTime = "16:00 hrs",
            ),
        )

    LiveContentComposable(
        items = previewItems,
        onFeaturedClick = {}
    )
}
