/*
 * Shows search results: it logs a "Buscar" screen view, keeps the typed query across configuration
 * changes, and gets a SearchViewModel built on a SearchRepository that uses a remote-config fetch.
 * The model's UI state, last successful data and refreshing flag are collected with lifecycle
 * awareness and passed to SearchResultScreenContent inside a pull-to-refresh box. Submitting a
 * search first stores the query locally, then asks the model to search, while a pull refreshes
 * with the current query.
 */
package com.cyvirix.ui.search

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galneria.data.local.IndexNota
import com.galneria.data.local.Promos
import com.galneria.data.search.SearchRepository
import com.galneria.data.search.SearchUiState
import com.galneria.data.search.SearchViewModel
import com.galneria.data.search.SearchViewModelFactory
import com.cyvirix.data.di.DependencyProvider
import com.cyvirix.deportes.analytics.MetricsContentContext
import com.cyvirix.deportes.analytics.MetricsUtils

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchResultScreenComposable(
    bottomPadding: Dp,
    initialQuery: String,
    onBack: () -> Unit,
    onFeaturedClick: (Promos, String?) -> Unit = { _, _ -> },
) {
    MetricsUtils.TrackTabScreen(
        MetricsContentContext(
            "Buscar",
            "Buscar",
            initialQuery,
            contentType = "Buscar"
        )
    )
    // Seeded from initialQuery only when first created; without a key, a later initialQuery does
    // not replace text already here.
    var query by rememberSaveable { mutableStateOf(initialQuery) }
    // Remembered so recompositions reuse one repository instead of building a new one each time.
    val repository = remember {
        SearchRepository(
            remoteConfigFetch = DependencyProvider.provideRemoteConfigFetch(),
        )
    }

    // A new factory is made on each recomposition, but viewModel uses it only when no model is
    // stored yet and otherwise returns the existing one.
    val factory = SearchViewModelFactory(repository)
    val model: SearchViewModel = viewModel(factory = factory)

    val uiState by model.uiState.collectAsStateWithLifecycle()
    val lastSuccessData by model.lastSuccessData.collectAsStateWithLifecycle()
    val isRefreshing by model.isRefreshing.collectAsStateWithLifecycle()

    // Keyed on initialQuery, so this searches on first composition and again only when the caller
    // passes a different value; a configuration change does not repeat it, and a blank query skips the search.
    var searchedInitialQuery by rememberSaveable { mutableStateOf<String?>(null) }
    LaunchedEffect(initialQuery) {
        if (initialQuery != searchedInitialQuery) {
            searchedInitialQuery = initialQuery
            if (initialQuery.isNotBlank()) {
                model.search(initialQuery)
            }
        }
    }

    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = { model.refresh(query) },
        modifier = Modifier.fillMaxSize()
    ) {
        SearchResultScreenContent(
            bottomPadding = bottomPadding,
            query = query,
            onQueryChange = { query = it },
            state = uiState,
            lastSuccessData = lastSuccessData,
            onSearch = { newQuery ->
                query = newQuery
                model.search(newQuery)
            },
            onFeaturedClick = onFeaturedClick
        )
    }
}

@Preview(
    showBackground = true,
    backgroundColor = 0xFF26006B,
    device = "id:pixel_7_pro"
)
@Composable
@Suppress("unused")
private fun SearchResultScreenComposablePreview() {
    // Calls the content directly with fixed loading state, so the preview needs no view model or
    // repository.
    SearchResultScreenContent(
        bottomPadding = 50.dp,
        query = "mexico",
        onQueryChange = {},
        state = SearchUiState.Loading,
        lastSuccessData = IndexNota("", emptyList()),
        onSearch = {}
    )
}
