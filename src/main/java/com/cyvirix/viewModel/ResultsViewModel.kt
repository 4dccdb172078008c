/*
 * Drives a results screen by fetching data from ResultsRepository and publishing it as one
 * ResultsUiState through uiState. load takes one of three paths: it resolves a selector URL and
 * loads the list of top tabs, it loads results for a given URL, or it loads a single detail
 * section. Each tab is then filled according to its content mode: standard sections, a calendar
 * whose sections are filtered by date key, or a plain web URL. Every update is a copy of the
 * current state. refresh reuses the URLs that load remembered in private fields, so it only does
 * useful work after a load has run.
 */
package com.cyvirix.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galneria.data.results.ResultsRepository
import com.galneria.data.results.ResultsTopChipUi
import com.galneria.data.results.ResultsTopTabContentMode
import com.galneria.data.results.ResultsUiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ResultsViewModel(
    private val repository: ResultsRepository
) : ViewModel() {

    /**
     * Starts with isLoading true, so collectors see a loading state before load is first called.
     */
    private val _uiState = MutableStateFlow(ResultsUiState(isLoading = true))
    val uiState: StateFlow<ResultsUiState> = _uiState

    /**
     * Written by every load call and read by refresh to decide whether to refetch the detail
     * section or the current tab.
     */
    private var isInDetailMode = false

    /**
     * Selector URL from the last successful resolution in load or refresh; while it is set,
     * refresh skips resolving it again.
     */
    private var lastSelectorUrl: String? = null
    /**
     * Non-null only while the last load was a detail load with a URL; any other load sets it back
     * to null.
     */
    private var lastDetailUrl: String? = null

    /**
     * Guard for refresh: a call made while this is true returns at once, so refreshes never
     * overlap. The refresh coroutine clears it at the end.
     */
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    /**
     * Set to the current time in milliseconds when each refresh ends, whether or not it succeeded.
     * Because StateFlow drops equal values, two refreshes ending in the same millisecond emit only
     * once.
     */
    private val _refreshTrigger = MutableStateFlow(0L)
    val refreshTrigger: StateFlow<Long> = _refreshTrigger

    /**
     * Holds only loads started by onTopTabSelected. Loads started from load and prefetch
     * coroutines are not tracked here.
     */
    private var tabLoadJob: Job? = null

    /**
     * If isDetail is true but urlOverride is null, the selector path runs with isInDetailMode left
     * true. refresh then skips the detail branch because lastDetailUrl is null.
     */
    fun load(urlOverride: String? = null, isDetail: Boolean = false) {
        isInDetailMode = isDetail
        lastDetailUrl = if (isDetail) urlOverride else null

        // Sections are kept, not cleared. The failure handlers below check for existing sections
        // to decide whether to show an error at all.
        _uiState.value = _uiState.value.copy(
            isLoading = true,
            error = null,
            emptyMessage = null
        )

        viewModelScope.launch {
            when {
                urlOverride != null && isDetail -> {
                    loadDetailSuspend(urlOverride)
                }

                // Loads standard results into the currently selected tab index, whatever content
                // mode that tab has.
                urlOverride != null -> {
                    loadMainSuspend(
                        selectedIndex = _uiState.value.selectedTopTabIndex,
                        url = urlOverride
                    )
                }

                else -> {
                    // On failure the whole state is replaced with a fresh ResultsUiState, which
                    // discards any tabs and sections.
                    val selectorUrl = repository.getSelectorUrlResult().getOrElse { error ->
                        _uiState.value = ResultsUiState(
                            isLoading = false,
                            error = error.message ?: "No se pudo resolver el selector de resultados."
                        )
                        // Leaves the coroutine before lastSelectorUrl is assigned, so it keeps its
                        // earlier value.
                        return@launch
                    }

                    lastSelectorUrl = selectorUrl
                    loadSelectorSuspend(selectorUrl)
                }
            }
        }
    }

    /**
     * Runs inside load's coroutine. An empty tab list replaces the state with only an empty
     * message. Otherwise the first tab is selected, prefetching of the other tabs starts, and the
     * first tab loads in this coroutine.
     */
    private suspend fun loadSelectorSuspend(selectorUrl: String) {
        val tabsResult = repository.getTopTabsSuspend(selectorUrl)

        tabsResult.fold(
            onSuccess = { tabs ->
                if (tabs.isEmpty()) {
                    _uiState.value = ResultsUiState(
                        isLoading = false,
                        emptyMessage = "No hay categorías disponibles."
                    )
                    return@fold
                }

                val initialTab = tabs.first()

                _uiState.value = _uiState.value.copy(
                    topTabs = tabs,
                    selectedTopTabIndex = 0,
                    selectedTabContentMode = initialTab.contentMode,
                    selectedWebTabUrl = null
                )

                viewModelScope.launch {
                    // Runs in its own coroutine so the first tab's load does not wait for it. With
                    // tabs [A, B, C], B and C are fetched while A loads below.
                    prefetchOtherTabs(tabs.drop(1))
                }

                loadTopTabSuspend(
                    tab = initialTab,
                    index = 0
                )
            },
            onFailure = { error ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = error.message ?: "No se pudieron cargar las categorías."
                )
            }
        )
    }

    /**
     * An index outside the tab list is ignored. The reset clears the previous tab's sections and
     * calendar data so they are not shown under the new tab.
     */
    fun onTopTabSelected(index: Int) {
        val tab = _uiState.value.topTabs.getOrNull(index) ?: return

        _uiState.value = _uiState.value.copy(
            isLoading = true,
            error = null,
            emptyMessage = null,
            sections = emptyList(),
            selectedTopTabIndex = index,
            selectedTabContentMode = tab.contentMode,
            selectedWebTabUrl = null,
            selectedCalendarDateKey = null,
            calendarDates = emptyList(),
            allCalendarSections = emptyList()
        )

        // The earlier tab load is cancelled before the new one is launched, so each tab selection
        // leaves at most one job tracked here.
        tabLoadJob?.cancel()
        tabLoadJob = viewModelScope.launch {
            loadTopTabSuspend(
                tab = tab,
                index = index
            )
        }
    }

    private suspend fun loadTopTabSuspend(
        tab: ResultsTopChipUi,
        index: Int
    ) {
        // STANDARD_RESULTS and CALENDAR_BY_DATE fetch from the tab's contentUrl. WEB does no
        // fetch.
        when (tab.contentMode) {
            ResultsTopTabContentMode.STANDARD_RESULTS -> {
                loadMainSuspend(
                    selectedIndex = index,
                    url = tab.contentUrl
                )
            }

            ResultsTopTabContentMode.CALENDAR_BY_DATE -> {
                loadCalendarSuspend(
                    url = tab.contentUrl,
                    selectedIndex = index
                )
            }

            // Only stores the URL for display and ends loading at once.
            ResultsTopTabContentMode.WEB -> {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    emptyMessage = null,
                    selectedTopTabIndex = index,
                    selectedWebTabUrl = tab.contentUrl,
                    sections = emptyList()
                )
            }
        }
    }

    /**
     * Success clears all calendar fields, because the screen is now in standard mode.
     */
    private suspend fun loadMainSuspend(
        url: String,
        selectedIndex: Int
    ) {
        val mainResult = repository.getMainResultsSuspend(url)

        mainResult.fold(
            onSuccess = { sections ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = null,
                    sections = sections,
                    emptyMessage = if (sections.isEmpty()) {
                        "No hay resultados disponibles."
                    } else {
                        null
                    },
                    selectedTopTabIndex = selectedIndex,
                    selectedTabContentMode = ResultsTopTabContentMode.STANDARD_RESULTS,
                    selectedCalendarDateKey = null,
                    calendarDates = emptyList(),
                    allCalendarSections = emptyList()
                )
            },
            onFailure = { error ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = if (_uiState.value.sections.isEmpty()) {
                        // The error is shown only when nothing is on screen. After
                        // onTopTabSelected cleared the sections, a failure shows this message.
                        // During load with an override URL, old sections stay and the failure is
                        // hidden.
                        error.message ?: "No se pudieron cargar los resultados."
                    } else {
                        null
                    }
                )
            }
        )
    }

    /**
     * Stores the full calendar section list in allCalendarSections, so onCalendarDateSelected can
     * filter it again later without fetching.
     */
    private suspend fun loadCalendarSuspend(
        url: String,
        selectedIndex: Int
    ) {
        val calendarResult = repository.getCalendarResultsSuspend(url)

        calendarResult.fold(
            onSuccess = { result ->
                val (screenTitle, dates, allSections) = result

                val todayDate = dates.firstOrNull {
                    it.isToday
                }

                // Prefer today's date, otherwise the first available one
                val initialDateKey = todayDate?.key ?: dates.firstOrNull()?.key

                val visibleSections = if (initialDateKey != null) {
                    // Example: dates [k1 (not today), k2 (today)] give initialDateKey k2, so only
                    // sections with filterKey k2 are shown. With no dates, the key is null and
                    // every section is shown unfiltered.
                    allSections.filter {
                        it.filterKey == initialDateKey
                    }
                } else {
                    allSections
                }

                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = null,
                    screenTitle = screenTitle,
                    sections = visibleSections,
                    emptyMessage = if (visibleSections.isEmpty()) {
                        "No hay resultados disponibles."
                    } else {
                        null
                    },
                    selectedWebTabUrl = null,
                    selectedTopTabIndex = selectedIndex,
                    selectedTabContentMode = ResultsTopTabContentMode.CALENDAR_BY_DATE,
                    calendarDates = dates,
                    allCalendarSections = allSections,
                    selectedCalendarDateKey = initialDateKey
                )
            },
            onFailure = { error ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = if (_uiState.value.sections.isEmpty()) {
                        // Same rule as for standard results: the error is hidden while earlier
                        // sections are still displayed.
                        error.message ?: "No se pudo cargar el calendario."
                    } else {
                        null
                    }
                )
            }
        )
    }

    /**
     * The single section becomes the whole section list. The empty message depends on that
     * section's items, not on the list, which always has one entry.
     */
    private suspend fun loadDetailSuspend(
        url: String
    ) {
        val detailResult = repository.getSectionDetailSuspend(url)

        detailResult.fold(
            onSuccess = { detailSection ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = null,
                    screenTitle = detailSection.title,
                    sections = listOf(detailSection),
                    emptyMessage = if (detailSection.items.isEmpty()) {
                        "No hay resultados disponibles."
                    } else {
                        null
                    }
                )
            },
            onFailure = { error ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = if (_uiState.value.sections.isEmpty()) {
                        // Hidden when sections from an earlier state are still displayed.
                        error.message ?: "No se pudo cargar ver más."
                    } else {
                        null
                    }
                )
            }
        )
    }

    /**
     * Each fetch is a separate child of viewModelScope, so the fetches run concurrently and this
     * function returns as soon as they are launched. Their results are discarded here and never
     * reach uiState.
     */
    private suspend fun prefetchOtherTabs(tabs: List<ResultsTopChipUi>) {
        tabs.forEach { tab ->
            viewModelScope.launch {
                when (tab.contentMode) {
                    ResultsTopTabContentMode.STANDARD_RESULTS -> {
                        repository.getMainResultsSuspend(tab.contentUrl)
                    }

                    ResultsTopTabContentMode.CALENDAR_BY_DATE -> {
                        repository.getCalendarResultsSuspend(tab.contentUrl)
                    }

                    // Web tabs have nothing to fetch.
                    ResultsTopTabContentMode.WEB -> {
                        Unit
                    }
                }
            }
        }
    }

    /**
     * Filters the stored allCalendarSections without any repository call. A key that matches no
     * section gives an empty list and the empty message.
     */
    fun onCalendarDateSelected(key: String) {
        val currentState = _uiState.value

        val visibleSections = currentState.allCalendarSections.filter {
            it.filterKey == key
        }

        _uiState.value = currentState.copy(
            sections = visibleSections,
            emptyMessage = if (visibleSections.isEmpty()) {
                "No hay resultados disponibles."
            } else {
                null
            },
            selectedCalendarDateKey = key
        )
    }

    /**
     * Unlike load, this never sets isLoading or error, so the current content stays visible.
     * Failed fetches leave the state unchanged.
     */
    fun refresh() {
        if (_isRefreshing.value) return

        _isRefreshing.value = true

        viewModelScope.launch {
            when {
                isInDetailMode && !lastDetailUrl.isNullOrBlank() -> {
                    val detailUrl = lastDetailUrl!!

                    // The cache for the detail URL is invalidated before the refetch below.
                    ResultsRepository.invalidateCache(detailUrl)

                    val refreshedDetail = repository.getSectionDetailSuspend(detailUrl)
                    // Failure is ignored, so the previous detail stays on screen.
                    refreshedDetail.onSuccess { detailSection ->
                        _uiState.value = _uiState.value.copy(
                            error = null,
                            screenTitle = detailSection.title,
                            sections = listOf(detailSection),
                            emptyMessage = if (detailSection.items.isEmpty()) {
                                "No hay resultados disponibles."
                            } else {
                                null
                            }
                        )
                    }
                }

                // The usual case after a successful load: the selector URL is already known.
                !lastSelectorUrl.isNullOrBlank() -> {
                    refreshCurrentTabSuspend()
                }

                else -> {
                    // If resolution fails, nothing is refetched, but the trigger below still
                    // updates.
                    val selectorUrl = repository.getSelectorUrlResult().getOrNull()

                    if (selectorUrl != null) {
                        lastSelectorUrl = selectorUrl
                        refreshCurrentTabSuspend()
                    }
                }
            }

            // Both lines run after every branch, including failures, so isRefreshing is cleared
            // and the next refresh is allowed.
            _refreshTrigger.value = System.currentTimeMillis()
            _isRefreshing.value = false
        }
    }

    /**
     * When the selected index points to an existing tab, only that tab is refreshed. Otherwise,
     * for example after the first tab list was empty or failed, the tab list is fetched again and
     * the first tab is refreshed.
     */
    private suspend fun refreshCurrentTabSuspend() {
        val currentTab = _uiState.value.topTabs.getOrNull(_uiState.value.selectedTopTabIndex)

        if (currentTab != null) {
            ResultsRepository.invalidateCache(currentTab.contentUrl)
            refreshTabSuspend(currentTab, _uiState.value.selectedTopTabIndex)
            return
        }

        val selectorUrl = lastSelectorUrl ?: return

        // A failed or empty tab list ends the refresh with the state unchanged.
        val refreshedTabs = repository.getTopTabsSuspend(selectorUrl)
            .getOrNull()
            ?.takeIf { it.isNotEmpty() }
            ?: return

        val firstTab = refreshedTabs.first()

        // selectedWebTabUrl is not reset here; refreshTabSuspend sets it only for web tabs.
        _uiState.value = _uiState.value.copy(
            topTabs = refreshedTabs,
            selectedTopTabIndex = 0,
            selectedTabContentMode = firstTab.contentMode
        )

        ResultsRepository.invalidateCache(firstTab.contentUrl)
        refreshTabSuspend(firstTab, 0)
    }

    private suspend fun refreshTabSuspend(
        tab: ResultsTopChipUi,
        index: Int
    ) {
        // Each branch changes state only on success and never touches isLoading.
        when (tab.contentMode) {
            ResultsTopTabContentMode.STANDARD_RESULTS -> {
                repository.getMainResultsSuspend(tab.contentUrl).onSuccess { sections ->
                    if (_uiState.value.selectedTopTabIndex != index) return@onSuccess
                    _uiState.value = _uiState.value.copy(
                        error = null,
                        selectedTopTabIndex = index,
                        selectedTabContentMode = ResultsTopTabContentMode.STANDARD_RESULTS,
                        sections = sections,
                        emptyMessage = if (sections.isEmpty()) {
                            "No hay resultados disponibles."
                        } else {
                            null
                        },
                        selectedCalendarDateKey = null,
                        calendarDates = emptyList(),
                        allCalendarSections = emptyList()
                    )
                }
            }

            ResultsTopTabContentMode.CALENDAR_BY_DATE -> {
                repository.getCalendarResultsSuspend(tab.contentUrl).onSuccess { calendar ->
                    if (_uiState.value.selectedTopTabIndex != index) return@onSuccess
                    val (screenTitle, dates, allSections) = calendar
                    val currentStateBeforeRefresh = _uiState.value
                    val previousSelectedDateKey = currentStateBeforeRefresh.selectedCalendarDateKey

                    // Keep the previously selected date if it still exists, otherwise fall back to today or the first date
                    val selectedDateKey = previousSelectedDateKey
                        ?.takeIf { previousKey ->
                            dates.any { it.key == previousKey }
                        }
                        ?: dates.firstOrNull { it.isToday }?.key
                        ?: dates.firstOrNull()?.key

                    val visibleSections = if (selectedDateKey != null) {
                        allSections.filter {
                            it.filterKey == selectedDateKey
                        }
                    } else {
                        allSections
                    }

                    // The snapshot is read after the fetch finished, so changes made during the
                    // fetch are kept except for the fields set here.
                    _uiState.value = currentStateBeforeRefresh.copy(
                        error = null,
                        screenTitle = screenTitle,
                        sections = visibleSections,
                        emptyMessage = if (visibleSections.isEmpty()) {
                            "No hay resultados disponibles."
                        } else {
                            null
                        },
                        selectedTopTabIndex = index,
                        selectedTabContentMode = ResultsTopTabContentMode.CALENDAR_BY_DATE,
                        selectedWebTabUrl = null,
                        calendarDates = dates,
                        allCalendarSections = allSections,
                        selectedCalendarDateKey = selectedDateKey
                    )
                }
            }

            ResultsTopTabContentMode.WEB -> {
                // Web tabs only get their URL stored again; nothing is fetched.
                _uiState.value = _uiState.value.copy(
                    selectedTopTabIndex = index,
                    selectedTabContentMode = ResultsTopTabContentMode.WEB,
                    selectedWebTabUrl = tab.contentUrl
                )
            }
        }
    }

}
