/*
 * Shows a sheet half the screen tall, with a header and two lists side by side: sports on the left
 * and the subcategories of the focused sport on the right. Taps change no state here. They are
 * passed out through onSportFocused and onSubcategorySelected, so highlights move only when a new
 * Success state arrives. Right-list rows shrink the further they sit from the viewport center.
 * rememberItemScale wraps calculateCenteredScale in derivedStateOf over the shared rightListState,
 * so a row is told of a change only when its own scale value changes.
 */
package com.galneria.content.calienteBar

import android.widget.ImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Bottom sheet for Caliente sports category/subcategory picker.
 *
 * `focusedSportId` controls which sport's subcategories appear on the right panel;
 * it falls back to `selectedSportId`, then to the first sport.
 *
 * The selected subcategory (inside [CalienteBarUiState.Success]) is shown
 * with a red check on the right list.
 */
@Composable
fun CalienteSportsSheet(
    successState: CalienteBarUiState.Success,
    onSportFocused: (String) -> Unit,
    onSubcategorySelected: (String) -> Unit,
    onDismiss: () -> Unit
) {
    val sports = successState.sports
    // The focus falls back in three steps. When sports is empty, this ends null and both panels
    // stay empty.
    val focusedSportId = successState.focusedSportId ?: successState.selectedSportId
    ?: sports.firstOrNull()?.id
    // If the resolved id matches no sport, focusedSport is null and the right panel shows no rows.
    val focusedSport = sports.find { it.id == focusedSportId }
    val currentSubcategories = focusedSport?.subcategories.orEmpty()

    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    // Bottom padding for the left list, so the last sports can scroll up into view. On an 800dp
    // screen the sheet is 400dp tall and the inset is 800/4 - 20 = 180dp. On screens under 80dp
    // the coercion keeps the inset at zero instead of negative.
    val bottomHalfInset = (screenHeight  / 4 - 20.dp).coerceAtLeast(0.dp)
    val verticalItemSpacing = 12.dp

    // Both states survive recomposition. rightListState is also read by rememberItemScale, so the
    // right list's scroll position drives the row scaling.
    val leftListState = rememberLazyListState()
    val rightListState = rememberLazyListState()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(screenHeight / 2)
    ) {
        // ── Header ──────────────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both header actions call onDismiss. Choices are already reported when tapped, so
            // "Ok" confirms nothing of its own.
            SheetActionText(text = "Cerrar", onClick = onDismiss)
            Text(
                text = "Selecciona un deporte",
                color = Color.Black,
                style = MaterialTheme.typography.titleMedium
            )

            SheetActionText(text = "Ok", onClick = onDismiss)
        }
        HorizontalDivider(color = CalienteTheme.Colors.GrayLine)

        // ── Two-panel body ───────────────────────────────────────────────────
        Row(modifier = Modifier.fillMaxWidth().weight(1f)) {

            // Left panel – sport list
            LazyColumn(
                modifier = Modifier
                    .weight(0.40f)
                    .background(Color(0xFFEEEEEE)),
                state = leftListState,
                contentPadding = PaddingValues(
                    top = 8.dp,
                    bottom = bottomHalfInset
                )
            ) {
                // Rows are keyed by sport id, and LazyColumn throws if two sports share an id.
                items(sports, key = { sport -> sport.id }) { sport ->
                    SportRow(
                        name = sport.name,
                        logoUrl = sport.logoUrl,
                        isFocused = sport.id == focusedSportId,
                        onClick = { onSportFocused(sport.id) }
                    )
                    // Each row gets a divider below it, so the last one is followed by a divider
                    // too.
                    HorizontalDivider(color = CalienteTheme.Colors.GrayLine)
                }
            }

            // Right panel – subcategories list

            LazyColumn(
                modifier = Modifier
                    .weight(.60f)
                    .fillMaxHeight(),
                state = rightListState,
                contentPadding = PaddingValues(
                    vertical = verticalItemSpacing
                ),
                verticalArrangement = Arrangement.Center
            ) {
                // itemsIndexed supplies the index that rememberItemScale uses to find this row's
                // layout info. Subcategory ids must be unique for the same reason as the sport
                // keys.
                itemsIndexed(
                    currentSubcategories,
                    key = { _, subcategory -> subcategory.id }
                ) { index, subcategory ->
                    val isSelected = subcategory.id == successState.selectedSubcategoryId
                    // Rows that are not laid out get scale 1f, so they appear unshrunk until
                    // measured.
                    val scale = rememberItemScale(rightListState, index)

                    SubcategoryRow(
                        name = subcategory.name,
                        iconUrl = subcategory.iconUrl,
                        isSelected = isSelected,
                        scale = scale,
                        onClick = { onSubcategorySelected(subcategory.id) }
                    )
                    HorizontalDivider(color = CalienteTheme.Colors.GrayLine)
                }
            }
        }
    }
}

// ──────────────────────────────────────────────────────────────────────────────
// Private sub-composables
// ──────────────────────────────────────────────────────────────────────────────
@Composable
private fun SheetActionText(
    text: String,
    onClick: () -> Unit
) {
    // Tappable text styled with a fixed blue and bold weight. The clickable area is only the
    // text's own bounds.
    Text(
        text = text,
        modifier = Modifier.clickable(onClick = onClick),
        style = TextStyle(
            color = Color(0xFF007AFF),
            fontWeight = FontWeight.Bold
        )
    )
}

@Composable
private fun SportRow(name: String, logoUrl: String?, isFocused: Boolean, onClick: () -> Unit) {
    // The focused sport gets a grey fill. Other rows stay transparent over the panel's grey.
    val rowBackground = if (isFocused) Color(0xFFE0E0E0) else Color.Transparent
    // The first padding is a margin outside the clipped, rounded background. The second padding
    // lies inside the tap area, so the whole tinted rectangle responds to clicks.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(rowBackground)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Null or blank logos skip both the image and its spacer, so the name starts flush at the
        // row's padding.
        if (!logoUrl.isNullOrBlank()) {
            GlideImage(
                imageUrl = logoUrl,
                modifier = Modifier.size(24.dp),
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        Text(
            text = name,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = if (isFocused) CalienteTheme.Typography.TextBlack12B else CalienteTheme.Typography.TextBlack12
        )
    }
}

@Composable
private fun SubcategoryRow(
    name: String,
    iconUrl: String?,
    isSelected: Boolean,
    scale: Float,
    onClick: () -> Unit
) {
    // Grey fill marks the selected subcategory, matching how SportRow marks the focused sport.
    val rowBackground = if (isSelected) Color(0xFFE0E0E0) else Color.Transparent

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(rowBackground)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp)
            .graphicsLayer {
                // graphicsLayer scales the drawn content around its center without changing the
                // measured size. Neighbouring rows therefore keep their spacing while a row
                // shrinks.
                scaleX = scale
                scaleY = scale
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (!iconUrl.isNullOrBlank()) {
            GlideImage(
                imageUrl = iconUrl,
                modifier = Modifier.size(24.dp),
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        // weight(1f) lets the name take the leftover width and pushes the check mark to the row's
        // end.
        Text(
            text = name,
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = if (isSelected) CalienteTheme.Typography.TextBlack12B else CalienteTheme.Typography.TextBlack12
        )
        // The check mark appears only on the selected row. When the selected subcategory belongs
        // to another sport, none of the rows show one.
        if (isSelected) {
            Text(
                text = "✓",
                color = CalienteTheme.Colors.MomioRed,
                fontWeight = FontWeight.Bold
            )
        }
    }
}


@Composable
private fun rememberItemScale(listState: LazyListState, index: Int): Float {
    // Keyed on listState and index, the derived state is rebuilt when a row's index changes.
    // Scrolling alone only re-evaluates it.
    return remember(listState, index) {
        derivedStateOf {
            calculateCenteredScale(listState = listState, index = index)
        }
    }.value
}

// Shrinks items the further their center is from the viewport center.
private fun calculateCenteredScale(listState: LazyListState, index: Int): Float {
    val layout = listState.layoutInfo
    // Rows outside visibleItemsInfo have no layout data and keep full size.
    val itemInfo = layout.visibleItemsInfo.firstOrNull { it.index == index } ?: return 1f
    // Example: viewport 0..400 gives a center of 200. A row at offset 300 and size 40 has its
    // center at 320, a distance of 120.
    val viewportCenter = layout.viewportStartOffset + (layout.viewportEndOffset - layout.viewportStartOffset) / 2
    val itemCenter = itemInfo.offset + itemInfo.size / 2
    val viewportHeight = layout.viewportEndOffset - layout.viewportStartOffset
    // Guards the division below while the viewport still has no height.
    if (viewportHeight <= 0) return 1f

    // Continuing the example: 120 / 400 = 0.3.
    val normalizedDistance = (abs(itemCenter - viewportCenter).toFloat() / viewportHeight.toFloat())
    val maxReduction = 0.66f
    // sqrt(0.3) ≈ 0.548, and 0.548 × 0.66 ≈ 0.361, so the scale is about 0.639. The square root
    // makes rows shrink quickly near the center and more slowly further out. A center at the
    // viewport edge (0.5) gives about 0.533. The 0.34 floor is reached only at distance 1.0 or
    // more, when the row's center lies outside the viewport.
    return (1f - (sqrt(normalizedDistance) * maxReduction)).coerceIn(0.34f, 1f)
}
