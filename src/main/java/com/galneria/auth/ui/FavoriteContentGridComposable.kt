/*
 * Shows the children of a content category or subcategory as a three-column grid of selectable
 * image tiles. The children are gathered into one list, split into rows of three and drawn as
 * tiles, with spacing and tile size worked out from the measured width. Each tile's selected state
 * comes from matching ids against the passed selection, and each tap is passed back through the
 * callback. The composable keeps no selection state of its own.
 */
package com.galneria.auth.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galneria.auth.data.ImageWithBottomTextTypeEnum
import com.galneria.data.data.CustomizableContent
import com.galneria.data.data.CustomizableContentCategories
import com.galneria.data.data.CustomizableContentSubCategories
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

@Composable
fun FavoriteContentGridComposable(
    customContentDetails: CustomizableContent,
    padding : Dp,
    selectedContents: List<CustomizableContent>,
    onItemsSelected: (CustomizableContent) -> Unit
) {
    // Subcategories are listed before topics, and a null list counts as empty. Any other content
    // type gives no tiles, so only the padding is drawn.
    val subCategories: List<CustomizableContent> = when (customContentDetails) {
        is CustomizableContentCategories -> {
            customContentDetails.subcategories.orEmpty() + customContentDetails.topics.orEmpty()
        }
        is CustomizableContentSubCategories -> {
            customContentDetails.subCategories.orEmpty() + customContentDetails.topics.orEmpty()
        }
        else -> {
            emptyList()
        }
    }

    // BoxWithConstraints provides maxWidth, so every spacing value below can be derived before the
    // children are laid out.
    BoxWithConstraints(modifier = Modifier.wrapContentSize()) {
        // Spacing scales with the available width relative to a 360dp reference
        val scale = maxWidth / 360.dp
        // This value is 10% of the width and does not use scale. At 360dp it would be 36dp, so it
        // is clamped to 28dp. Only widths from 100dp to 280dp fall between the bounds.
        val horizontalSpacing = (maxWidth * 0.1f).coerceIn(10.dp, 28.dp)
        val verticalSpacing = (10.dp * scale).coerceIn(8.dp, 16.dp)
        val bottomSpacing = (10.dp * scale).coerceIn(8.dp, 16.dp)
        val columnRowSpacing = (8.dp * scale).coerceIn(6.dp, 12.dp)
        val columns = 3
        val columnSpacing = (16.dp * scale).coerceIn(8.dp, 18.dp)
        val itemHorizontalSpacing = (5.dp * scale).coerceIn(3.dp, 8.dp)
        // At 360dp the scale is 1, so this is 360 - 2*28 - 2*16 = 272dp.
        val availableWidth = (maxWidth - (horizontalSpacing * 2) - (columnSpacing * (columns - 1)))
        // At 360dp this is 272/3 - 5*5, which is about 65.7dp. The floor at zero stops narrow
        // screens from giving a negative tile size. The Box weight sets each cell's width on its
        // own terms.
        val itemWidth = ((availableWidth / columns) - (itemHorizontalSpacing * (columns * 2 - 1)))
            .coerceAtLeast(0.dp)

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = horizontalSpacing, top = verticalSpacing, end = horizontalSpacing, bottom = bottomSpacing+padding),
            verticalArrangement = Arrangement.spacedBy(columnRowSpacing),
            horizontalAlignment = Alignment.Start
        ) {
            // chunked keeps the order and leaves any remainder in the last row. For example, 7
            // items give rows of 3, 3 and 1.
            subCategories.chunked(columns).forEach { rowItems ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(columnSpacing),
                    verticalAlignment = Alignment.Top
                ) {
                    rowItems.forEach { subCategory ->
                        Box(
                            modifier = Modifier
                                .padding(itemHorizontalSpacing)
                                .weight(1f)
                        ) {
                            // Items are matched only by id. A tile whose id is null is never
                            // selected, even if a selected item also has a null id. Each tile
                            // scans the whole selection list.
                            fun isSubCategorySelected(): Boolean {
                                return selectedContents.any { selectedItem ->
                                    subCategory.id != null && selectedItem.id == subCategory.id
                                }
                            }
                            // The tapped item is handed back unchanged. The new selection only
                            // shows once the caller passes an updated selectedContents.
                            ImageWithBottomTextComposable(
                                onImageClicked = { onItemsSelected(subCategory) },
                                type = ImageWithBottomTextTypeEnum.FLAGS,
                                size = itemWidth,
                                isSelected = isSubCategorySelected(),
                                customContentDetails = subCategory,
                                fillImageInContent = true
                            )
                        }
                    }

                    // Fill incomplete rows so items keep the same width
                    repeat(columns - rowItems.size) {
                        // Each spacer has the same weight as a tile. A last row with one item gets
                        // two spacers, so that item still takes one third of the row.
                        Spacer(
                            modifier = Modifier
                                .weight(1f)
                                .padding(itemHorizontalSpacing)
                        )
                    }
                }
            }
        }
    }
}


@Preview(showSystemUi = true, showBackground = true)
@Composable
private fun FavoriteContentGridComposablePreview() {
    // The preview uses a sample category, an empty selection and no extra bottom padding.
    FavoriteContentGridComposable(
        customContentDetails = CustomizableContentCategories(
            id = "1",
            channelId = "1",
            name = "Deportes",
            icon = "",
            sectionId = "",
            cellType = "",
            idDF = "",
            hasDetail = false,
            active = true,
            order = 2,
            createdAt = "",
            updatedAt = ""
        ),
        padding = 0.dp,
        selectedContents = emptyList(),
        onItemsSelected = {})
}
