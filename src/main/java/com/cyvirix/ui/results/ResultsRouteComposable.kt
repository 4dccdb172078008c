/*
 * Builds the results screen by creating a ResultsViewModel over a repository that reads the remote
 * config fetcher, then passes its state and some callbacks to ResultsScreenComposable. A load is
 * started once, after remote config data first becomes non-null. A metrics context follows the
 * selected top tab and is handed to MetricsUtils.TrackTabScreen whenever one is set. In detail
 * mode, the title and first section come from the navigation payload, the top tabs are dropped,
 * and the metrics context is seeded from the payload instead of following tab changes. User
 * actions return to the view model through remembered lambdas.
 */
package com.cyvirix.ui.results

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galneria.data.local.Screens
import com.galneria.data.remoteConfig.RemoteConfigFetch
import com.galneria.data.results.ResultSectionUi
import com.galneria.data.results.ResultsDetailNavPayload
import com.galneria.data.results.ResultsRepository
import com.cyvirix.data.di.DependencyProvider
import com.cyvirix.deportes.analytics.MetricsContentContext
import com.cyvirix.deportes.analytics.MetricsUtils
import com.cyvirix.viewModel.ResultsViewModel
import com.cyvirix.viewModel.ResultsViewModelFactory

@Composable
fun ResultsRouteComposable(
    bottomPadding: Dp,
    entryUrlOverride: String? = null,
    isDetail: Boolean = false,
    detailPayload: ResultsDetailNavPayload? = null,
    onOpenMatchDetail: (String) -> Unit,
    onOpenViewMore: (ResultSectionUi) -> Unit,
    onOpenCalendarDetail: (ResultSectionUi) -> Unit,
    onOpenStatsDetail: (ResultSectionUi) -> Unit
) {
    // Remembered so every recomposition reuses one fetcher, which the repository below also wraps.
    val remoteConfigFetch: RemoteConfigFetch = remember { DependencyProvider.provideRemoteConfigFetch() }
    val remoteConfigData = remoteConfigFetch.remoteConfigData.collectAsStateWithLifecycle()

    val repository = remember { ResultsRepository(remoteConfigFetch) }
    // A new factory is built on each recomposition, but viewModel() only uses it when no
    // ResultsViewModel exists yet for the current owner, so later repositories are not used.
    val factory = ResultsViewModelFactory(repository)
    val viewModel: ResultsViewModel = viewModel(factory = factory)
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val isRefreshing = viewModel.isRefreshing.collectAsStateWithLifecycle()
    val refreshTrigger = viewModel.refreshTrigger.collectAsStateWithLifecycle()
    // Guards the effect below so load runs at most once while this composable stays in
    // composition, even if entryUrlOverride or isDetail change afterwards.
    val loadRequested = remember { mutableStateOf(false) }

    // While the remote config value is null nothing happens; the first non-null value triggers the
    // single load.
    LaunchedEffect(remoteConfigData.value, entryUrlOverride, isDetail) {
        if (remoteConfigData.value != null && !loadRequested.value) {
            loadRequested.value = true
            viewModel.load(entryUrlOverride, isDetail)
        }
    }

    // Mantiene el contexto de la ventana de Resultados mientras esté visible.
    // En detalle se pre-siembra desde el payload.
    val activeResultsContext = remember {
        mutableStateOf(
            if (isDetail && detailPayload != null) {
                MetricsContentContext(
                    screenName = "Resultados Detalle",
                    section = detailPayload.title,
                    program = detailPayload.title
                )
            } else null
        )
    }

    // Restarts whenever the tab list or the selected index changes; in detail mode it does
    // nothing, so the seeded payload context is kept.
    androidx.compose.runtime.LaunchedEffect(uiState.value.topTabs, uiState.value.selectedTopTabIndex) {
        if (!isDetail) {
            // getOrNull yields null for an out-of-range index, for example index 0 while topTabs
            // is still empty before loading, and the context is then left unchanged.
            val activeTab = uiState.value.topTabs.getOrNull(uiState.value.selectedTopTabIndex)
            android.util.Log.d(
                "ResultsRoute",
                "\n\u250c\u2500 [ResultsRoute] LaunchedEffect TRIGGERED \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\n" +
                    "\u2502  topTabs.size=${uiState.value.topTabs.size}  selectedIndex=${uiState.value.selectedTopTabIndex}\n" +
                    "\u2502  tab found     = ${activeTab != null}\n" +
                    "\u2502  tab.title     = '${activeTab?.title}'\n" +
                    "\u2502  tab.firebaseScreen = '${activeTab?.firebaseScreen}'\n" +
                    "\u2502  previous ctx  = screen='${activeResultsContext.value?.screenName}' section='${activeResultsContext.value?.section}'" +
                    "\n\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"
            )
            if (activeTab != null) {
                // A missing firebaseScreen falls back to "Resultados"; section and program both
                // take the tab title.
                val newCtx = MetricsContentContext(
                    screenName = activeTab.firebaseScreen ?: "Resultados",
                    section = activeTab.title,
                    program = activeTab.title
                )
                // The new context is assigned only when it differs from the current one, so an
                // equal context produced after a reload of the same tab leaves the state
                // untouched.
                if (newCtx != activeResultsContext.value) {
                    android.util.Log.d("ResultsRoute", "  → Actualizando activeResultsContext: screen='${newCtx.screenName}' section='${newCtx.section}'")
                    activeResultsContext.value = newCtx
                } else {
                    android.util.Log.d("ResultsRoute", "  → Contexto idéntico, NO se actualiza (evita re-fire)")
                }
            }
        }
    }

    // Registro centralizado vía MetricsUtils — solo cuando hay un contexto activo.
    activeResultsContext.value?.let { MetricsUtils.TrackTabScreen(it) }

    // En vista de detalle la primera sección y el título se toman del payload recibido,
    // usando los valores del feed solo como respaldo.
    val resultsUiState = if (isDetail && detailPayload != null && uiState.value.sections.isNotEmpty()) {
        // Only the first feed section is kept: a feed with three sections becomes one section in
        // detail.
        val base = uiState.value.sections.first()
        // A blank title or statsLabel, or a null URL, in the payload falls back to the base
        // section's value.
        val forcedSection = base.copy(
            title = detailPayload.title.ifBlank { base.title },
            viewAllUrl = detailPayload.viewAllUrl ?: base.viewAllUrl,
            calendarUrl = detailPayload.calendarUrl ?: base.calendarUrl,
            statsUrl = detailPayload.statsUrl ?: base.statsUrl,
            statsLabel = detailPayload.statsLabel.ifBlank { base.statsLabel }
        )
        // The screen title prefers the payload title, then the feed's screenTitle, then the base
        // section title.
        uiState.value.copy(
            screenTitle = detailPayload.title.ifBlank { uiState.value.screenTitle ?: base.title },
            sections = listOf(forcedSection),
            initialDetailTab = detailPayload.initialTab
        )
    } else {
        // Used when not in detail mode, when there is no payload, or while the sections are still
        // empty.
        uiState.value
    }

    // Detail mode shows no top tabs.
    val screensList: List<Screens> = if (isDetail) {
        emptyList()
    } else {
        resultsUiState.topTabs.map {
            Screens(source = it.contentUrl, title = it.title)
        }
    }

    // Keyed on viewModel so the lambda instance stays stable across recompositions; the second
    // argument is ignored.
    val onSelectedTabPositionChange: (Int, Int?) -> Unit = remember(viewModel) {
        { index, _ -> viewModel.onTopTabSelected(index) }
    }

    val onCalendarDateSelected: (String) -> Unit = remember(viewModel) {
        { dateKey -> viewModel.onCalendarDateSelected(dateKey) }
    }

    val onRefresh: () -> Unit = remember(viewModel) {
        { viewModel.refresh() }
    }

    // selectedTopTabIndex comes from resultsUiState, which keeps the feed's index even in detail
    // mode.
    ResultsScreenComposable(
        bottomPadding = bottomPadding,
        uiState = resultsUiState,
        isDetail = isDetail,
        topTabs = screensList,
        selectedTopTabIndex = resultsUiState.selectedTopTabIndex,
        onTopTabSelected = onSelectedTabPositionChange,
        onCalendarDateSelected = onCalendarDateSelected,
        isRefreshing = isRefreshing.value,
        refreshTrigger = refreshTrigger.value,
        onRefresh = onRefresh,
        onOpenMatchDetail = onOpenMatchDetail,
        onOpenViewAll = onOpenViewMore,
        onOpenCalendar = onOpenCalendarDetail,
        onOpenStats = onOpenStatsDetail
    )
}
