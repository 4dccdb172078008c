/*
 * Renders a vertical list of promos inside a horizontally padded column, with an optional section
 * header, where each row shows a 16:9 thumbnail with an overlay beside a title of up to four
 * lines. Every size in a row (thumbnail width, corner radius, spacing, text size and line height)
 * comes from one metrics object built from the width measured by BoxWithConstraints, so all rows
 * share the same dimensions. Tapping a row passes that promo to the caller's callback. A private
 * composable builds three sample promos and renders the list with a title.
 */
package com.galneria.content

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import coil3.compose.AsyncImage
import com.galneria.content.appearence.robotoFamily
import com.galneria.content.data.getDescriptionText
import com.galneria.content.designsystem.PromoCardOverlay
import com.galneria.content.designsystem.UiTokens
import com.galneria.content.designsystem.rememberSimpleListMetrics
import com.galneria.data.local.Promos

/**
 * Lista vertical con miniatura por fila.
 * Cada ítem incluye: imagen + overlay + título.
 *
 * @param title Título de la sección (opcional si [showTitle] es false)
 * @param items Lista de promos a mostrar
 * @param onItemClick Callback cuando se toca un ítem (recibe un [Promos])
 * @param showTitle Si es false, no se pinta el título aunque [title] tenga texto
 */
@Composable
fun SimpleListComposable(
    title: String?,
    items: List<Promos>,
    onItemClick: (Promos) -> Unit = {},
    showTitle: Boolean = true
) {
    // An empty list renders nothing, not even the header, so a title never appears without rows
    // beneath it.
    if (items.isEmpty()) return

    Column(
        modifier = Modifier
            .padding(horizontal = UiTokens.Padding.groupHorizontal)
    ) {
        // Null, empty and whitespace-only titles are all skipped by isNullOrBlank.
        if (showTitle && !title.isNullOrBlank()) {
            TitleSectionComposable(title = title)
        }
        // maxWidth here is the width left after the outer horizontal padding, and the metrics are
        // derived from it.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            val metrics = rememberSimpleListMetrics(maxWidth)
            Column(modifier = Modifier.fillMaxWidth()) {
                // Rows go in a plain Column, so every promo is composed at once rather than on
                // demand as it scrolls into view.
                items.forEach { promo ->
                    val _descriptionText = promo.getDescriptionText()

                    // Because padding comes before clickable in the chain, the bottom gap sits
                    // outside the tappable area, so taps between rows do nothing.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = metrics.itemBottomPad)
                            .clickable { onItemClick(promo) },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The outer Box fixes the thumbnail width, clips it to rounded corners and
                        // paints gray behind it. Its height comes from the inner aspect ratio.
                        Box(
                            modifier = Modifier
                                .width(metrics.thumbWidth)
                                .clip(RoundedCornerShape(metrics.corner))
                                .background(Color.Gray)
                        ) {
                            // Height follows from the width: for example, a 160dp thumbWidth gives
                            // a height of 160 × 9/16 = 90dp.
                            Box(
                                modifier = Modifier
                                    .aspectRatio(16f / 9f)
                            ) {
                                // Gray shows while the image loads and a darker color shows if
                                // loading fails. Crop fills the whole 16:9 frame and cuts off
                                // whatever overflows it.
                                AsyncImage(
                                    model = promo.image,
                                    contentDescription = promo.title,
                                    modifier = Modifier.fillMaxSize(),
                                    placeholder = ColorPainter(Color.Gray),
                                    error = ColorPainter(Color(0xFF2A2A2A)),
                                    contentScale = ContentScale.Crop,

                                )

                                // Because it comes after the image, the overlay is drawn on top of
                                // it. matchParentSize gives it the image box's size without
                                // affecting how that box is measured.
                                PromoCardOverlay(
                                    item = promo,
                                    cardWidth = metrics.thumbWidth,
                                    modifier = Modifier.matchParentSize(),
                                )
                            }
                        }

                        Spacer(modifier = Modifier.width(metrics.rowSpacing))

                        // weight(1f) gives the title column whatever width is left after the
                        // thumbnail and spacer, so long titles wrap instead of widening the row.
                        Column(
                            modifier = Modifier.weight(1f)
                        ) {
                            Text(
                                text = promo.title,
                                color = Color.White,
                                fontSize = metrics.titleText,
                                lineHeight = metrics.titleLineHeight,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 4,
                                style = TextStyle(
                                    fontFamily = robotoFamily,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The first sample promo sets contentType to video and the second sets isLive, so both variants
 * are passed to the overlay.
 */
@Composable
private fun SimpleListComposablePreview() {
    val sampleItems = listOf(
        Promos(
            contentType = "video",
            id = "1",
            image = "",
            publicationDate = "15 Abril 2026",
            title = "América vence a Chivas en un clásico lleno de emociones"
        ),
        Promos(
            id = "2",
            image = "",
            publicationDate = "14 Abril 2026",
            title = "La selección mexicana prepara su siguiente partido amistoso",
            isLive = true
        ),
        Promos(
            id = "3",
            image = "",
            publicationDate = "13 Abril 2026",
            title = "Resultados destacados de la jornada y lo mejor del fin de semana"
        )
    )

    // Ejemplo con título
    SimpleListComposable(
        title = "Titulo",
        items = sampleItems,
    )


}
