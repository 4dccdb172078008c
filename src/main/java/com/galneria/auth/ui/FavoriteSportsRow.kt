/*
 * Lays out a horizontally scrolling row of sport image tiles, sized so that about four and a half
 * tiles fit across the available width. The measured width decides the tile size. Each tile
 * reports a click back with its own category item.
 */
package com.galneria.auth.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.galneria.auth.data.ImageWithBottomTextTypeEnum
import com.galneria.data.data.CustomizableContentCategories

/**
 * Tiles are never drawn as selected. The caller gets the tapped item through onSportClick.
 */
@Composable
fun FavoriteSportsRow(
    items: List<CustomizableContentCategories>,
    onSportClick: (CustomizableContentCategories) -> Unit,
    modifier: Modifier = Modifier,
) {
    // BoxWithConstraints is used so that maxWidth, the width given by the parent, can drive the
    // tile size.
    BoxWithConstraints(modifier = modifier) {
        val endPadding = 0.dp
        val favoriteSportRowPadding = 5.dp
        val favoriteInterestsItemSpacing = 12.dp
        // Subtracts twice the row padding because padding(favoriteSportRowPadding) is applied to
        // both the left and right sides.
        val itemWidth = maxWidth - (favoriteSportRowPadding * 2) - endPadding
        val visibleItems = 4.5f
        // Four gaps sit between 4.5 visible tiles. With maxWidth 400dp, itemWidth is 390dp and the
        // tile size is (390 − 48) / 4.5 = 76dp.
        val sportImageSize =
            (itemWidth - (favoriteInterestsItemSpacing * 4)) / visibleItems

        Row(
            modifier = Modifier
                .wrapContentSize()
                .padding(favoriteSportRowPadding)
        ) {
            // Fixing the width at itemWidth clips the scrolling row, so the half tile shows that
            // there is more to scroll.
            Box(
                modifier = Modifier
                    .width(itemWidth)
                    .wrapContentHeight(),
                contentAlignment = Alignment.TopStart
            ) {
                // The remembered scroll state keeps the scroll position across recompositions.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(favoriteInterestsItemSpacing)
                ) {
                    items.forEach { sport ->
                        ImageWithBottomTextComposable(
                            onImageClicked = { onSportClick(sport) },
                            type = ImageWithBottomTextTypeEnum.SPORTS,
                            size = sportImageSize,
                            isSelected = false,
                            customContentDetails = sport
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders the row in the IDE preview with one item.
 */
@Preview(showBackground = true)
@Composable
private fun FavoriteSportRowPreview() {
    FavoriteSportsRow(
        items = listOf(
            CustomizableContentCategories(
                id = "",
                channelId = "",
                name = "",
                icon = "",
                sectionId = "",
                cellType = "",
                idDF = "",
                hasDetail = true,
                active = true,
                order = 0,
                createdAt = "",
                updatedAt = "",
            )
        ),
        onSportClick = {}
    )
}
