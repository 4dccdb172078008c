/*
 * Renders the search screen as a lazy list with two fixed items: a search bar and a landing area
 * below it. The landing area shows modules from the last successful data whenever that data
 * exists. Only without it does uiState decide between a spinner and an empty slot. The query text
 * lives in this composable; the caller only receives submitted queries. The top padding and the
 * item spacing scale with the available width.
 */
package com.cyvirix.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galneria.content.RenderCellComposable
import com.galneria.content.SearchBarComposable
import com.galneria.data.local.AztecaDeportesData
import com.galneria.data.local.Promos
import com.galneria.data.search.SearchLandingUiState

/**
 * Contenido de búsqueda:
 * Raíz estable + `LazyColumn` + 2 items top-level (search bar y landing content).
 * El contenido de landing se renderiza con `RenderCellComposable` a partir de los módulos
 * de los últimos datos exitosos.
 */
@Composable
fun SearchScreenComposable(
    bottomPadding: Dp,
    onSearch: (String) -> Unit,
    onFeaturedClick: (Promos, String?) -> Unit,
    uiState: SearchLandingUiState,
    lastSuccessData: AztecaDeportesData?,
    refreshTrigger: Long = 0L
) {
    // rememberSaveable keeps the typed text across recomposition and saved-state restoration, such
    // as rotation. The text stays local until a search is submitted.
    var searchText by rememberSaveable { mutableStateOf("") }
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Escala respecto a un ancho de referencia de 360dp
        val scale = maxWidth / 360.dp
        // maxWidth / 360.dp gives a plain ratio, so both values grow with width and are then
        // clamped to 8–16dp. For example, 360dp gives 10dp, 720dp gives 20dp clamped to 16dp, and
        // 280dp gives about 7.8dp raised to 8dp.
        val padding = (10.dp * scale).coerceIn(8.dp, 16.dp)
        val spacing = (10.dp * scale).coerceIn(8.dp, 16.dp)

        // Only the top padding is scaled; the bottom comes from the caller unchanged. spacedBy
        // adds its gap between the two items on top of the search bar's own 15dp bottom padding.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(top = padding, bottom = bottomPadding),
            verticalArrangement = Arrangement.spacedBy(spacing)
        ) {
            // Fixed keys give each of the two items a stable identity in the list.
            item(key = "search_bar") {
                SearchBarComposable(
                    modifier = Modifier.padding(
                        bottom = 15.dp
                    ),
                    value = searchText,
                    onValueChange = { searchText = it },
                    onSearch = { query ->
                        searchText = query
                        onSearch(query)
                    }
                )
            }

            item(key = "search_landing_content") {
                when {
                    // This branch is checked first, so earlier results stay on screen even while
                    // uiState is Loading or Error.
                    lastSuccessData != null -> {
                        // refreshTrigger is passed through unchanged from the caller.
                        RenderCellComposable(
                            items = lastSuccessData.modules,
                            onFeaturedClick = onFeaturedClick,
                            false,
                            refreshTrigger = refreshTrigger
                        )
                    }

                    // Reached only when there is no successful data yet; Idle shows the same
                    // spinner as Loading.
                    uiState is SearchLandingUiState.Loading || uiState is SearchLandingUiState.Idle -> {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 32.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator()
                            }
                    }

                    // Without earlier data, an error leaves the landing item with no content.
                    uiState is SearchLandingUiState.Error -> {
                        // Error: no se muestra nada aquí
                    }

                    else -> {
                        // Estado desconocido: no se muestra nada
                    }
                }
            }
        }
    }
}

/**
 * Passing null data with Loading makes the preview take the spinner branch.
 */
@Preview
@Composable
private fun SearchScreenComposableLoadingPreview() {
    SearchScreenComposable(
        bottomPadding = 0.dp,
        onSearch = {},
        onFeaturedClick = { _, _ -> },
        uiState = com.galneria.data.search.SearchLandingUiState.Loading,
        lastSuccessData = null,
        refreshTrigger = 0L
    )
}
