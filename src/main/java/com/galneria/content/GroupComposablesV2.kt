/*
 * Renders groups of promos as horizontally scrolling rows of cards, and turns screen descriptions
 * into chip data. Each carousel function uses the same layout: a Column padded 10dp on each side,
 * a BoxWithConstraints that reads the width left inside that padding, and a scrollable Row that
 * draws one VideoItemContractComponent per item with 10dp gaps. They differ in the width divisor,
 * the aspect ratio, the subtitle and headline settings and, for the featured group only, a click
 * handler. The chip function maps each IContentScreen to a Screens value and hands the list to
 * HorizontalChipComposable.
 */
package com.galneria.content

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galneria.content.components.VideoItemContractComponent
import com.galneria.content.contracts.IContentPromo
import com.galneria.content.contracts.IContentScreen
import com.galneria.data.local.Screens

@Composable
fun LiveContentComposableV2(
    items: List<IContentPromo>,
    clickAction: () -> Unit,
) {
    Column(modifier = Modifier.padding(horizontal = 10.dp)) {
        // La carrusel horizonal
        BoxWithConstraints() {
            // Card width is the available width divided by 1.05, less 10dp. With 400dp available a
            // card is about 381 - 10 = 371dp wide, so one card almost fills the view and the next
            // starts about 19dp before the edge.
            val displaceItem = this.maxWidth / 1.05f - 10.dp
            Row(
                modifier = Modifier
                    .padding(vertical = 5.dp)
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cards follow list order. An empty list leaves an empty scrolling row with only
                // its vertical padding.
                for (item in items) {
                    VideoItemContractComponent(
                        promo = item,
                        cardWidth = displaceItem,
                        aspectRatio = 1.58f
                    )
                }
            }
        }
    }
}

@Composable
fun ShortsGroupComposableV2(
    items: List<IContentPromo>,
) {
    Column(modifier = Modifier.padding(horizontal = 10.dp)) {
        // La carrusel horizonal
        BoxWithConstraints() {
            // Dividing by 2.5 shows about two and a half cards at once. With 400dp available, each
            // card is 160 - 10 = 150dp wide.
            val displaceItem = this.maxWidth / 2.5f - 10.dp
            Row(
                modifier = Modifier
                    .padding(vertical = 5.dp)
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                for (item in items) {
                    VideoItemContractComponent(
                        promo = item,
                        cardWidth = displaceItem,
                        aspectRatio = 1.77f,
                        showSubtitle = false
                    )
                }
            }
        }
    }
}

@Composable
fun FeaturedContentGroupComposableV2(
    title: String?,
    items: List<IContentPromo>,
    onItemClick: (IContentPromo, String?) -> Unit,
) {
    Column(modifier = Modifier.padding(horizontal = 10.dp)) {
        // The section header is drawn only when title is non-null. Otherwise the carousel starts
        // at the top of the column.
        title?.let {
            TitleSectionComposable(it)
        }
        // La carrusel horizonal
        BoxWithConstraints() {
            // With 400dp available, each card is about 222 - 10 = 212dp wide.
            val displaceItem = this.maxWidth / 1.8f - 10.dp
            Row(
                modifier = Modifier
                    .padding(vertical = 5.dp)
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                for (item in items) {
                    // The section title is forwarded instead of the item's own value
                    val itemClick = remember(onItemClick, title) {
                        { it: IContentPromo, index: String? -> onItemClick(it, title) }
                    }
                    // remember runs once per loop pass, so each card keeps its own cached lambda,
                    // rebuilt only when onItemClick or title changes. The promo passed on is the
                    // one the card reports, and the card's second argument is not used.
                    VideoItemContractComponent(
                        promo = item,
                        cardWidth = displaceItem,
                        aspectRatio = 0.56f,
                        headline = title,
                        onClick = itemClick
                    )
                }
            }
        }
    }
}

@Composable
fun NextEventGroupComposableV2(
    title: String?,
    promos: List<IContentPromo>,
) {
    Column(modifier = Modifier.padding(horizontal = 10.dp)) {
        title?.let {
            TitleSectionComposable(it)
        }
        // La carrusel horizonal
        BoxWithConstraints() {
            // With 400dp available, each card is about 267 - 10 = 257dp wide.
            val displaceItem = this.maxWidth / 1.5f - 10.dp
            Row(
                modifier = Modifier
                    .padding(vertical = 5.dp)
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Every card gets the section title as its headline, so all cards in this group
                // show the same headline.
                for (item in promos) {
                    VideoItemContractComponent(
                        promo = item,
                        cardWidth = displaceItem,
                        aspectRatio = 0.75f,
                        showSubtitle = true,
                        headline = title
                    )
                }
            }
        }
    }
}

/**
 * selectedTabIndex and onChipSelected pass through unchanged; this wrapper only converts the
 * screen data into Screens values.
 */
@Composable
fun HorizontalChipComposableV2(
    screens: List<IContentScreen>,
    selectedTabIndex: Int,
    onChipSelected: (Int, Int) -> Unit,
) {
    // Each screen is rebuilt as a Screens titled with its name. Only one level of subSeccion is
    // copied, deeper levels become empty lists, and a null subSeccion becomes an empty list.
    val list = screens.map {
        // The mapping is not wrapped in remember, so the whole list is rebuilt on every
        // recomposition.
        Screens(
            source = it.source,
            title = it.name,
            subSection = it.subSeccion?.map {
                Screens(
                    source = it.source,
                    title = it.name,
                    subSection = emptyList()
                )
            } ?: emptyList()
        )
    }
    HorizontalChipComposable(
        chipDataList = list,
        selectedTabIndex = selectedTabIndex,
        onChipSelected = onChipSelected
    )
}
