/*
 * Renders the Fútbol tab as a vertical lazy list, picking each row's composable from the
 * ZonaFutbolItemUi variant of the item. The caller supplies the items already in display order,
 * and the screen neither sorts nor filters them. The width measured by BoxWithConstraints gives a
 * scale factor that multiplies the spacing and padding and is passed to the cards so they size
 * with the screen. A preview builds a sample list of one chips row, one featured card and two feed
 * cards.
 */
package com.cyvirix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galneria.content.HeroVideoCardComposable
import com.galneria.content.HorizontalChipComposable
import com.galneria.content.MediaListItemCardComposable
import com.galneria.content.data.ZonaFutbolVideoUi
import com.cyvirix.deportes.analytics.MetricsContentContext
import com.cyvirix.deportes.analytics.MetricsUtils

/**
 * Fútbol tab: a LazyColumn scaled to the available width (360dp baseline)
 * rendered with HorizontalChip + HeroVideoCard + MediaListItemCard.
 *
 * Layout:
 *  1. Horizontal chips row (placeholder)
 *  2. Featured hero video card
 *  3. Video feed
 */
@Composable
fun ZonaFutbolScreenComposable(
    bottomPadding: Dp,
    items: List<ZonaFutbolItemUi>,
) {
    // Called at the top of the composable with fixed screen, section and subsection values, so it
    // is called again whenever this screen recomposes.
    MetricsUtils.TrackTabScreen(
        MetricsContentContext(
            screenName = "ZonaFutbol",
            section = "futbol",
            subsection = "futbol",
        )
    )
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Ratio of the available width to the 360dp baseline; on a 411dp-wide screen it is about
        // 1.14, so the 18dp gap becomes about 20.6dp and the 16dp side padding about 18.3dp.
        val scale = maxWidth / 360.dp
        // The caller's bottomPadding is applied as a modifier outside the list, while the scaled
        // contentPadding adds space after the last item inside the scrolling content.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = bottomPadding),
            contentPadding = PaddingValues(bottom = 18.dp * scale),
            verticalArrangement = Arrangement.spacedBy(18.dp * scale),
        ) {
            items(
                items = items,
                key = { item ->
                    when (item) {
                        // Keys are prefixed by variant, so a Featured and a FeedVideo built from
                        // the same video id still get different keys; the single chips row uses a
                        // fixed key.
                        ZonaFutbolItemUi.Chips -> "chips"
                        is ZonaFutbolItemUi.Featured -> "featured-${item.video.id}"
                        is ZonaFutbolItemUi.FeedVideo -> "feed-${item.video.id}"
                    }
                },
            ) { item ->
                when (item) {
                    ZonaFutbolItemUi.Chips -> HorizontalChipComposable(
                        title = "",
                        chipDataList = emptyList(),
                        selectedTabIndex = 0,
                        onChipSelected = { _, _ -> },
                    )

                    is ZonaFutbolItemUi.Featured -> HeroVideoCardComposable(
                        video = item.video,
                        modifier = Modifier.padding(horizontal = 16.dp * scale),
                        scale = scale,
                    )

                    is ZonaFutbolItemUi.FeedVideo -> MediaListItemCardComposable(
                        video = item.video,
                        modifier = Modifier.padding(horizontal = 16.dp * scale),
                        scale = scale,
                    )
                }
            }
        }
    }
}

@Preview
@Composable
private fun ZonaFutbolScreenPreview_Phone() {
    ZonaFutbolScreenComposable(
        bottomPadding = 0.dp,
        items = previewZonaFutbolItems(),
    )
}

private fun previewZonaFutbolItems(): List<ZonaFutbolItemUi> {
    val featured = ZonaFutbolVideoUi(
        id = "",
        title = "Partido",
        subtitle = "Liga MX",
        imageUrl = "",
        durationLabel = "12:34",
        onClick = {},
    )
    val feed = (0 until 2).map {
        ZonaFutbolVideoUi(
            id = "",
            title = "Golazo ",
            subtitle = "Zona Fútbol",
            imageUrl = "",
            durationLabel = "03:00",
            onClick = {},
        )
    }
    // Order mirrors the screen's layout: chips first, then the featured card, then each feed
    // video.
    return buildList {
        add(ZonaFutbolItemUi.Chips)
        add(ZonaFutbolItemUi.Featured(featured))
        feed.forEach { add(ZonaFutbolItemUi.FeedVideo(it)) }
    }
}
