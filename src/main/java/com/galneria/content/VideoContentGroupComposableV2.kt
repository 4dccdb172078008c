/*
 * Shows an optional header above a horizontally scrolling row of video promos. BoxWithConstraints
 * measures the width left after the 10dp side padding, and item width is derived from it so one
 * item fills most of the row while the next peeks in. Every item gets the same width, the 0.55f
 * value and the group title as headline.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galneria.content.components.VideoItemContractComponent
import com.galneria.content.contracts.IContentPromo

@Composable
fun VideoContentGroupComposableV2(
    title: String?,
    items: List<IContentPromo>
) {
    Column(
        Modifier.padding(
            horizontal = 10.dp
        )
    ) {
        // A null title drops the header, but items still receive it as headline.
        title?.let { TitleSectionComposable(it) }

        BoxWithConstraints {
            val minPadding = 10.dp
            // Available width divided by 1.25, minus the spacing between items
            val itemWitdh = (maxWidth / 1.25f) - minPadding

            // Example: with maxWidth 360dp, each item is 360 / 1.25 - 10 = 278dp; adding the 10dp
            // gap, the second item starts at 288dp, so 72dp of it is visible.
            Row(
                modifier = Modifier
                    .padding(vertical = 5.dp)
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(minPadding),
                verticalAlignment = Alignment.Top
            ) {
                // An empty list leaves only the header and an empty row.
                items.forEach { promo ->
                    VideoItemContractComponent(
                        promo,
                        itemWitdh,
                        0.55f,
                        headline = title
                    )
                }
            }

        }
    }
}
