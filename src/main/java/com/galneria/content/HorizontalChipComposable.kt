/*
 * Draws a horizontally scrolling row of chips, one per Screens entry, with an optional filter icon
 * and title above it, and reports taps through a single callback as a pair of chip index and
 * sub-index. Spacing and icon size scale with the available width. The caller owns the selection:
 * the chip whose position equals selectedTabIndex is tinted, and nothing here changes that index.
 * A chip whose subSection list has entries also opens a dropdown under itself, and choosing an
 * item there reports the item's position as the sub-index.
 */
package com.galneria.content

import android.util.Log
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galneria.content.appearence.robotoFamily
import com.galneria.data.local.Screens
import com.galneria.utils.theme.DarkBlue
import com.galneria.utils.theme.LightBlueButtonSelected
import com.galneria.utils.theme.LightGrey

/**
 * onChipSelected receives (chip index, sub-index): -1 or 0 on a plain chip tap, and the item
 * position when a dropdown item is chosen. With the default selectedTabIndex of 0 the first chip
 * is highlighted.
 */
@Composable
fun HorizontalChipComposable(
    title: String = "",
    chipDataList: List<Screens>,
    selectedTabIndex: Int = 0,
    onChipSelected: (Int, Int) -> Unit
) {
    // BoxWithConstraints exposes maxWidth from the incoming constraints, so the sizes below follow
    // the space the parent gives, not the whole screen.
    BoxWithConstraints {
        // Dp divided by Dp gives a plain Float, so a 360dp width yields 1.0 and a 720dp width
        // yields 2.0, doubling basePadding to 20dp.
        val scaleFactor = maxWidth / 360.dp // Adaptable según el ancho de pantalla
        val basePadding = 10.dp * scaleFactor
        val chipSpacing = 5.dp * scaleFactor
        // The clamp keeps the icon readable at extremes: at 720dp, 48dp is cut to 28dp, and at
        // 300dp, 20dp stays at the lower bound.
        val iconSize = (24.dp * scaleFactor).coerceIn(20.dp, 28.dp)
        val titleSpacing = 5.dp * scaleFactor

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A blank or whitespace-only title drops the whole header row, so the chips sit at the
            // top with no reserved space.
            if (title.isNotBlank()) {
                Row(
                    modifier = Modifier.padding(
                        start = basePadding,
                        bottom = basePadding
                    ),
                    horizontalArrangement = Arrangement.spacedBy(titleSpacing),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_filter),
                        contentDescription = "Filter",
                        modifier = Modifier.size(iconSize),
                        tint = Color.White
                    )
                    Text(
                        text = title,
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = robotoFamily
                    )
                }
            }

            // Because padding comes after horizontalScroll, the start inset belongs to the
            // scrolled content and moves off screen when the row scrolls.
            Row(
                modifier = Modifier
                    .horizontalScroll(rememberScrollState())
                    .padding(start = basePadding),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                chipDataList.forEachIndexed { index, chipData ->
                    val expanded = remember { mutableStateOf(false) }
                    // The Box wraps both the chip and its menu, so the DropdownMenu is positioned
                    // relative to this chip.
                    Box(contentAlignment = Alignment.TopStart) {
                        // The click lambda is rebuilt only when the chip data, the callback or the
                        // position changes.
                        val onClick = remember(chipData, onChipSelected, index) { {
                            Log.i("HorizontalChip", "chip clicked")
                            // Only a non-null, non-empty subSection opens the menu. Example: a
                            // chip at index 2 with sub-items and a non-blank source opens its menu
                            // and reports (2, -1). The same chip with a blank source reports (2,
                            // 0).
                            if (chipData.subSection.isNullOrEmpty().not()) {
                                expanded.value = true
                                if (chipData.source.isNotBlank()){
                                    onChipSelected(index, -1)
                                }else{
                                    onChipSelected(index, 0)
                                }
                            } else {
                                // Chips without sub-items always report sub-index 0, which is also
                                // the value reported for choosing the first dropdown item.
                                onChipSelected(index, 0)
                            }
                        } }
                        SuggestionChip(
                            onClick = onClick,
                            label = {
                                Text(
                                    text = chipData.title,
                                    color = DarkBlue,
                                    fontWeight = FontWeight.Medium,
                                    fontFamily = robotoFamily
                                )
                            },
                            modifier = Modifier.padding(end = chipSpacing),
                            shape = CircleShape,
                            colors = SuggestionChipDefaults.suggestionChipColors(
                                containerColor = if (selectedTabIndex == index) LightBlueButtonSelected else LightGrey
                            )
                        )

                        // A menu is composed for any non-null list, but an empty list never opens
                        // it, because the check above requires entries.
                        chipData.subSection?.let { subSection ->
                            DropdownMenu(
                                expanded = expanded.value,
                                onDismissRequest = { expanded.value = false },
                                modifier = Modifier
                                    .wrapContentWidth()
                                    .wrapContentHeight()
                            ) {
                                subSection.forEachIndexed { index2, subTab ->
                                    val onItemClicked = remember(onChipSelected, index, index2) { {
                                        // Closing the menu before reporting means it is dismissed
                                        // even if the caller's handler then recomposes or moves
                                        // the selection.
                                        expanded.value = false
                                        // Example: choosing the third item under the first chip
                                        // calls onChipSelected(0, 2).
                                        onChipSelected(index, index2)
                                    } }
                                    DropdownMenuItem(
                                        text = {
                                            Text(
                                                text = subTab.title,
                                                style = TextStyle(
                                                    fontSize = 14.sp,
                                                    fontFamily = robotoFamily
                                                )
                                            )
                                        },
                                        onClick = onItemClicked
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Previews a list with no title and empty sub-item lists, so only the chip row is drawn and no
 * dropdown can open.
 */
@Preview(showBackground = true)
@Composable
private fun HorizontalChipComposablePreview() {
    HorizontalChipComposable(
        title = "",
        chipDataList = listOf(
            Screens(
                source = "",
                title = "Test1",
                subSection = listOf()
            ),
            Screens(
                source = "",
                title = "Test2",
                subSection = listOf()
            ),
            Screens(
                source = "",
                title = "Test3",
                subSection = listOf()
            )
        ),
        selectedTabIndex = 0,
        onChipSelected = { index, subIndex -> }
    )
}

/**
 * Same chips as the first preview, but with a non-blank title, so the icon and title header is
 * drawn.
 */
@Preview(showBackground = true)
@Composable
private fun HorizontalChipComposableWithTitlePreview() {
    HorizontalChipComposable(
        title = "Filtrar resultados por:",
        chipDataList = listOf(
            Screens(
                source = "",
                title = "Test1",
                subSection = listOf()
            ),
            Screens(
                source = "",
                title = "Test2",
                subSection = listOf()
            ),
            Screens(
                source = "",
                title = "Test3",
                subSection = listOf()
            )
        ),
        selectedTabIndex = 0,
        onChipSelected = { index, subIndex -> }
    )
}
