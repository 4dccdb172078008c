/*
 * Builds the search tab's route by recording a tab-screen metric, collecting four state flows from
 * the view model, starting one load on first composition, and wrapping the screen content in a
 * pull-to-refresh container whose gesture calls the view model's refresh. The collected values and
 * the caller's callbacks go down to the content composable unchanged.
 */
package com.cyvirix.ui.search

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galneria.data.local.Promos
import com.cyvirix.deportes.analytics.MetricsContentContext
import com.cyvirix.deportes.analytics.MetricsUtils
import com.cyvirix.viewModel.SearchLandingViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreenRoute(
    bottomPadding: Dp,
    onSearch: (String) -> Unit,
    onFeaturedClick: (Promos, String?) -> Unit,
    viewModel: SearchLandingViewModel,
    onIsUserRequired: () -> Unit
) {
    MetricsUtils.TrackTabScreen(
        contextMode = MetricsContentContext(
            contentType = "Buscar",
            screenName = "Buscar",
            section = "Buscar"
        )
    )
    // Collection pauses while the lifecycle is below STARTED, so these values stop updating in the
    // background and resume on return; each emitted change recomposes this route.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val lastSuccessData by viewModel.lastSuccessData.collectAsStateWithLifecycle()
    val isRefreshing by viewModel.isRefreshing.collectAsStateWithLifecycle()
    val refreshTrigger by viewModel.refreshTrigger.collectAsStateWithLifecycle()

    // The Unit key never changes, so load runs once each time this route enters composition, not
    // on recomposition, and again only if the route leaves and re-enters composition.
    LaunchedEffect(Unit) {
        viewModel.load()
    }

    // The indicator follows the isRefreshing flow alone; onRefresh only asks the view model, so
    // the spinner stays until that flow emits false.
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = { viewModel.refresh() },
        modifier = Modifier.fillMaxSize()
    ) {
        // uiState is passed together with lastSuccessData and refreshTrigger, so the content can
        // draw from the last successful data as well as the current state.
        SearchScreenComposable(
            bottomPadding = bottomPadding,
            onSearch = onSearch,
            onFeaturedClick = onFeaturedClick,
            uiState = uiState,
            lastSuccessData = lastSuccessData,
            refreshTrigger = refreshTrigger
        )
    }
}
