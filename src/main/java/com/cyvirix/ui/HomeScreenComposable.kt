/*
 * Renders the home module list inside a pull-to-refresh container, drawing its refresh state,
 * refresh trigger, saved scroll position and refresh action from AppNavigationViewModel. The saved
 * scroll position is read once when this composable enters composition and passed to
 * RenderCellComposable as starting values, while that composable's scroll callback writes new
 * positions back to the view model. Tab changes reported by the cells are turned into a metrics
 * context held in local state, and each recomposition with a non-null context calls
 * MetricsUtils.TrackTabScreen with it.
 */
package com.cyvirix.ui

import android.util.Log
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.content.RenderCellComposable
import com.galneria.data.local.Modules
import com.galneria.data.local.Promos
import com.cyvirix.deportes.analytics.MetricsContentContext
import com.cyvirix.deportes.analytics.MetricsUtils
import com.cyvirix.viewModel.AppNavigationViewModel

/**
 * Opt-in is required because PullToRefreshBox is experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreenComposable(
    modules: List<Modules>?,
    bottomPadding: Dp,
    onFeaturedClick: (Promos, String?) -> Unit,
    appNavigationViewModel: AppNavigationViewModel
) {
    val ctx = LocalContext.current

    // Recomposition counter for perf diagnostics
    val recomposeCountRef = remember { mutableIntStateOf(0) }
    // SideEffect runs after each committed composition, and the remembered counter keeps its value
    // across recompositions, so the first log line reads #1.
    SideEffect {
        recomposeCountRef.intValue++
        Log.d("PERF_HOME", "HomeScreenComposable recompose #${recomposeCountRef.intValue}")
    }

    // Pull-to-refresh
    val isRefreshing by appNavigationViewModel.isRefreshing.collectAsStateWithLifecycle()
    // Each new value is handed to RenderCellComposable below.
    val refreshTrigger by appNavigationViewModel.refreshTrigger.collectAsStateWithLifecycle()

    // Read from the provider on every recomposition, not remembered.
    val authViewModelInstance = AuthViewModelProvider.authViewModelInstance

    // Retrieve saved scroll position once for this composition
    val savedFirstItemIndex = remember { appNavigationViewModel.homeScrollPosition.value.firstVisibleItemIndex }
    // Because these remember calls have no keys, later saves do not change the starting position;
    // only a new composition reads the latest saved values.
    val savedFirstItemOffset = remember { appNavigationViewModel.homeScrollPosition.value.firstVisibleItemScrollOffset }
    val savedSelectedPageIndex = remember { appNavigationViewModel.homeScrollPosition.value.selectedPageIndex }

    // Scroll position persistence
    val onScrollPositionChanged: (Int, Int, Int) -> Unit = remember {
        { itemIndex, offset, pageIndex ->
            appNavigationViewModel.saveHomeScrollPosition(itemIndex, offset, pageIndex)
        }
    }

    // Latest row-level screen context reported by the cells
    var metricsState by remember { mutableStateOf<MetricsContentContext?>(null) }
    // Runs during composition on every recomposition once a context exists; it stays null until
    // the first onTabSelected call.
    metricsState?.let { MetricsUtils.TrackTabScreen(it) }

    // Auth session check
    LaunchedEffect(Unit) {
        // The Unit key runs this once per entry into composition, and the empty callback ignores
        // the result.
        authViewModelInstance.sessionStatus(ctx) {}
    }

    // The spinner follows isRefreshing, so it stays visible until the view model changes that
    // flow.
    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = {
            appNavigationViewModel.refreshHome()
        },
        modifier = Modifier.fillMaxSize()
    ) {
        // modules is passed through even when null.
        RenderCellComposable(
            items = modules,
            onFeaturedClick = onFeaturedClick,        // handles promo navigation
            contentPadding = PaddingValues(bottom = bottomPadding),
            refreshTrigger = refreshTrigger,
            // Tab metrics ownership: allow cells to notify row-level title changes.
            // Only emit when the title actually changes.
            onTabSelected = remember {
                { title: String?, nav2: String? ->
                    val nav3 = nav2.orEmpty()
                    // For title "Live" and nav2 null this gives section "Live", subsection "" and
                    // videoTitle "Live"; a null title gives section "" but videoTitle null.
                    val newCtx = MetricsContentContext(
                        screenName = "Home",
                        section = title.orEmpty(),
                        subsection = nav3,
                        videoTitle = title
                    )
                    // The remembered lambda reads metricsState through its state delegate, so it
                    // compares against the current value rather than the one present when it was
                    // created.
                    if (newCtx != metricsState) {
                        // The write triggers a recomposition in which MetricsUtils.TrackTabScreen
                        // receives the new context.
                        metricsState = newCtx
                    }
                }
            },
            initialScrollIndex = savedFirstItemIndex,
            initialScrollOffset = savedFirstItemOffset,
            initialPage = savedSelectedPageIndex,
            onScrollPositionChanged = onScrollPositionChanged
        )
    }
}
