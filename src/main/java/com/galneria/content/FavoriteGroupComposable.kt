/*
 * Renders a favorites section as a vertical list with one row per news entry. Each row has a 16:9
 * thumbnail and a text column holding the title, an optional subtitle and the formatted
 * publication date. BoxWithConstraints measures the available width and passes it to
 * rememberSimpleListMetrics, whose values set the padding, thumbnail width, corner radius, spacing
 * and text sizes. Tapping a row passes that entry's contenido string to the caller's callback.
 * convertLongToTime turns the timestamp into display text, and a light/dark preview renders one
 * sample entry.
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
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.galneria.content.appearence.robotoFamily
import com.galneria.content.designsystem.rememberSimpleListMetrics
import com.galneria.data.local.FavoriteNews
import com.galneria.data.local.FavoriteSection

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * An empty news list produces an empty Column with no rows. A plain for loop composes every row at
 * once rather than lazily.
 */
@Composable
fun FavoriteGroupComposable(
    items: FavoriteSection,
    onItemSelected: (String) -> Unit
) {
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // The metrics come from the width this box is given, so all row sizes scale with the
        // container width.
        val metrics = rememberSimpleListMetrics(maxWidth)
        Column(
            modifier = Modifier
                .fillMaxWidth(),
        ) {
            for (news in items.news) {
                // A null subtitulo becomes an empty string, which the isNotBlank check below skips
                // just like a blank one.
                val subtitulo = news.subtitulo.orEmpty()
                // The date is formatted once per row each time this row composes.
                val fecha = convertLongToTime(news.fecha_publicacion)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = metrics.horizontalPad,
                            end = metrics.horizontalPad,
                            bottom = metrics.itemBottomPad
                        )
                        .clickable {
                            // Only contenido goes back to the caller, so the callback identifies
                            // the tapped entry by that string alone.
                            onItemSelected(news.contenido)
                        },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The outer box fixes the width and rounds the corners. Its gray background
                    // shows through until the image paints.
                    Box(
                        modifier = Modifier
                            .width(metrics.thumbWidth)
                            .clip(RoundedCornerShape(metrics.corner))
                            .background(Color.Gray)
                    ) {
                        // aspectRatio derives the height from the fixed thumbnail width. For
                        // example, 160dp wide gives 90dp tall.
                        Box(modifier = Modifier.aspectRatio(16f / 9f)) {
                            // A gray placeholder shows while the image loads and a darker solid
                            // color shows on failure. Crop fills the 16:9 frame and trims whatever
                            // overflows it.
                            AsyncImage(
                                model = news.imagen,
                                contentDescription = news.nombre_contenido,
                                modifier = Modifier.fillMaxSize(),
                                placeholder = ColorPainter(Color.Gray),
                                error = ColorPainter(Color(0xFF2A2A2A)),
                                contentScale = ContentScale.Crop,
                            )
                        }
                    }
                    Spacer(Modifier.width(metrics.rowSpacing))
                    // weight(1f) gives the text column all the width left after the thumbnail and
                    // spacer.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = news.nombre_contenido,
                            color = Color.White,
                            fontSize = metrics.titleText,
                            lineHeight = metrics.titleLineHeight,
                            style = TextStyle(
                                fontWeight = FontWeight.SemiBold,
                                fontFamily = robotoFamily
                            ),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 4
                        )
                        Spacer(Modifier.height(metrics.metaTopSpacing))
                        if (subtitulo.isNotBlank()) {
                            Text(
                                text = subtitulo,
                                color = Color.White,
                                fontSize = metrics.metaText,
                                style = TextStyle(
                                    fontWeight = FontWeight.SemiBold,
                                    fontFamily = robotoFamily
                                ),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                            // This gap is half the usual meta spacing but never under 2dp. For
                            // example, 6dp gives 3dp, while 2dp halves to 1dp and is raised to
                            // 2dp.
                            Spacer(Modifier.height((metrics.metaTopSpacing * 0.5f).coerceAtLeast(2.dp)))
                        }
                        Text(
                            text = fecha,
                            color = colorResource(R.color.content_color),
                            fontSize = metrics.metaText,
                            style = TextStyle(
                                fontWeight = FontWeight.SemiBold,
                                fontFamily = robotoFamily
                            ),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}

/**
 * Date reads time as milliseconds since the epoch. The pattern gives a dot-separated year, month
 * and day, then a 24-hour hour and minute, in the device's default time zone. An input of 0 shows
 * the epoch instant in that zone.
 */
fun convertLongToTime(time: Long): String {
    val date = Date(time)
    // A fresh formatter is built on every call, using the device's default locale.
    val format = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())
    return format.format(date)
}

@PreviewLightDark
@Composable
private fun FavoriteGroupComposablePreview() {
    // Sample data holds one entry with empty strings and a zero timestamp. A long title tests the
    // four-line ellipsis, and a short subtitle makes the subtitle branch render.
    val section = FavoriteSection(

        icon = "",
        name = "",
        news = listOf(
            FavoriteNews(
                contenido = "",
                fecha_publicacion = 0,
                imagen = "",
                nombre_contenido = stringResource(R.string.lorem_ipsum_large),
                subtitulo = stringResource(R.string.lorem_ipsum_short)
            )
        )
    )
    // The empty callback makes taps do nothing in the preview.
    FavoriteGroupComposable(items = section) {

    }
}
