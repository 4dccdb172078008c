/*
 * Shows a search screen as one scrolling column: a search bar, then a single result slot whose
 * content is chosen from cached results and the search state. The composable holds no state of its
 * own. Query edits and search actions go straight out through the callbacks. Vertical spacing
 * scales with the available width. Clicks on result cells go to onFeaturedClick, which does
 * nothing unless the caller supplies a handler.
 */
package com.cyvirix.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galneria.content.RenderCellComposable
import com.galneria.content.SearchBarComposable
import com.galneria.content.TitleSectionComposable
import com.galneria.content.appearence.robotoFamily
import com.galneria.data.local.IndexNota
import com.galneria.data.local.Promos
import com.galneria.data.search.SearchUiState

@Composable
fun SearchResultScreenContent(
    bottomPadding: Dp,
    query: String,
    onQueryChange: (String) -> Unit,
    state: SearchUiState,
    lastSuccessData: IndexNota?,
    onSearch: (String) -> Unit,
    onFeaturedClick: (Promos, String?) -> Unit = { _, _ -> }
) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Ratio of the actual width to a 360dp baseline; for example, 720dp wide gives 2.0.
        val scale = maxWidth / 360.dp
        // The 10dp baseline times the scale, clamped to 8–16dp. At 720dp wide, 20dp clamps to
        // 16dp; at 320dp wide, about 8.9dp is kept.
        val contentVerticalSpacing = (10.dp * scale).coerceIn(8.dp, 16.dp)

        // The same spacing pads the top. The bottom padding comes entirely from the caller's
        // bottomPadding.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                top = contentVerticalSpacing,
                bottom = bottomPadding
            ),
            verticalArrangement = Arrangement.spacedBy(contentVerticalSpacing)
        ) {
            // Fixed keys let LazyColumn keep each item's identity across recompositions.
            item(key = "search_result_bar") {
                SearchBarComposable(
                    modifier = Modifier.padding(bottom = 15.dp),
                    value = query,
                    onValueChange = onQueryChange,
                    onSearch = onSearch
                )
            }

            // All results live in this one item, so they are composed together rather than lazily
            // cell by cell.
            item(key = "search_result_content") {
                // Previously loaded results take precedence over the current search state
                if (lastSuccessData != null) {
                    val modules = lastSuccessData.modules
                    // If the cached data has no modules, this slot stays blank, even while a new
                    // search is Loading.
                    if (modules.isNotEmpty()) {
                        TitleSectionComposable(
                            title = "Contenido relacionado",
                            modifier = Modifier.padding(horizontal = 10.dp)
                        )
                        RenderCellComposable(modules, onFeaturedClick, false)
                    }
                } else if (state is SearchUiState.Loading) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 32.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                } else if (state is SearchUiState.Idle) {
                    // Idle shows only a 1dp spacer.
                    Spacer(modifier = Modifier.height(1.dp))
                } else if (state is SearchUiState.Empty || state is SearchUiState.Error) {
                    Text(
                        text = "No encontramos resultados en este momento. Intenta nuevamente más tarde.",
                        modifier = Modifier.fillMaxWidth(),
                        color = Color.White,
                        fontSize = 20.sp,
                        fontFamily = robotoFamily,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
