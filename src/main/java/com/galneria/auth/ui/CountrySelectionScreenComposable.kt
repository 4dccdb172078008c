/*
 * Wraps the selection content for one category and a selected id in a start-aligned column, padded
 * only at the bottom, plus a black 800x400 design-time preview.
 */
package com.galneria.auth.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galneria.content.R
import com.galneria.data.data.CustomizableContentCategories

@Composable
fun CountrySelectionScreenComposable(
    sportsList: CustomizableContentCategories,
    idSelected: String,
    padding: Dp
    ) {

    // Only the bottom edge takes the caller's padding; spacedBy inserts the spacer_15 gap between
    // children, which has no visible effect while the column holds a single child.
    Column(
        modifier = Modifier.padding(bottom = padding),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacer_15)),
        horizontalAlignment = Alignment.Start
    ) {
        // Arguments go id first and category second, the reverse of this function's own parameter
        // order.
        RenderFavoriteSelectionContentComposable(
            idSelected,
            sportsList
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFF000000, heightDp=400, widthDp=800)
@Composable
private fun CountrySelectionScreenComposablePreview() {
    val sportCategory = CustomizableContentCategories(
        "1","1","Deportes","","","","",false,false,2,"",""
    )
    // Uses an empty selected id and zero bottom padding.
    CountrySelectionScreenComposable(
        sportCategory,
        "",
        0.dp
    )
}
