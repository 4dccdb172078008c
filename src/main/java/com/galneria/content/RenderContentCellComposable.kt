/*
 * Renders a list of content modules as screen sections, choosing a composable for each module from
 * the view type that ContentNavigationEnum.fromId resolves. RenderCellComposable has two modes: a
 * plain Column, or a LazyColumn where the first TABS module is split into a sticky chip menu and a
 * separate horizontal pager placed where that module sat. The menu, the pager and the per-tab
 * gating of root items all share one PagerState and one dropdown index. Each pager page loads its
 * own section through SectionRequestKey and renders the response by calling RenderCellComposable
 * again in Column mode. Scroll and page positions are reported back through
 * onScrollPositionChanged so a caller can restore them through the initial* parameters.
 */
package com.galneria.content

import android.util.Log
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import com.galneria.content.ads.AdBanner1Composable
import com.galneria.content.calienteBar.CalienteBarComposable
import com.galneria.content.data.ContentNavigationEnum
import com.galneria.data.local.AztecaDeportesData
import com.galneria.data.local.Modules
import com.galneria.data.local.Promos
import com.galneria.data.local.Screens
import com.galneria.data.local.resolvedSource
import com.galneria.utils.theme.DarkBlue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/**
 * Every module in the Column branch is passed its own headline alongside the tapped promo, so
 * onFeaturedClick can tell which section the tap came from.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RenderCellComposable(
    items: List<Modules>?,
    onFeaturedClick: (Promos, String?) -> Unit,
    moveTabsMenuOnly: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    refreshTrigger: Long = 0L,
    onTabSelected: ((context: String?, tabName: String?) -> Unit)? = null,
    initialScrollIndex: Int = 0,
    initialScrollOffset: Int = 0,
    initialPage: Int = 0,
    onScrollPositionChanged: ((Int, Int, Int) -> Unit)? = null,
    showSimpleListTitle: Boolean = true
) {
    // A null items list is treated like an empty one, so either mode renders no modules instead of
    // failing.
    val modulesList = items.orEmpty()

    // 🔍 DEBUG: Trackear recomposiciones de RenderCellComposable
    val recompositionCount = remember { mutableIntStateOf(0) }
    // Debug counter: SideEffect runs after each successful composition, so the logged number
    // counts recompositions of this call.
    SideEffect {
        recompositionCount.intValue++
        Log.d("PERF_HOME", "RenderCellComposable recompose #${recompositionCount.intValue} moveTabsMenuOnly=$moveTabsMenuOnly")
    }

    // Column mode is used for nested tab content, where TABS modules render as a self-contained
    // menu and pager block; the early return keeps the LazyColumn path below from running.
    if (!moveTabsMenuOnly) {
        // Todo el contenido en una sola columna continua
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(space = dimensionResource(id = R.dimen.spacer_15))
        ) {
            modulesList.forEach { modules ->
                when (ContentNavigationEnum.fromId(modules.view)) {
                    ContentNavigationEnum.CALIENTE_BAR -> {
                        CalienteBarComposable(urlMarcadores = modules.resolvedSource())
                    }
                    ContentNavigationEnum.AD_BANNER -> {
                        // A banner with a null or blank adUnit is skipped entirely rather than
                        // shown empty.
                        modules.adUnit?.takeIf { it.isNotBlank() }?.let { adUnit ->
                            AdBanner1Composable(adUnitId = adUnit)
                        }
                    }
                    ContentNavigationEnum.SIMPLELISTTHUMBS, ContentNavigationEnum.SIMPLELIST -> {
                        SimpleListComposable(modules.headline, modules.promos,
                            onItemClick = { promo -> onFeaturedClick(promo, modules.headline) },
                            showTitle = showSimpleListTitle
                        )
                    }
                    ContentNavigationEnum.POSTER_CAROUSEL -> {
                        LiveContentComposable(modules.promos) { promo ->
                            onFeaturedClick(promo, modules.headline)
                        }
                    }
                    ContentNavigationEnum.PORTRAITSIMPLELISTTHUMBS -> {
                        PortraitSimpleListThumbsComposable(modules.headline, modules.promos) { promo ->
                            onFeaturedClick(promo, modules.headline)
                        }
                    }
                    ContentNavigationEnum.MATCHSLIDER -> {
                        VideoContentGroupComposable(modules.headline, modules.promos) { promo ->
                            onFeaturedClick(promo, modules.headline)
                        }
                    }
                    ContentNavigationEnum.SIMPLESLIDER -> {
                        // SIMPLESLIDER forks on the headline here: "Próximos eventos" gets the
                        // next-events layout, and any other headline gets the featured layout.
                        if (isNextEventsSlider(modules)) {
                            NextEventGroupComposable(modules.headline, modules.promos) { promo ->
                                onFeaturedClick(promo, modules.headline)
                            }
                        } else {
                            FeaturedContentGroupComposable(modules.headline, modules.promos) { promo ->
                                onFeaturedClick(promo, modules.headline)
                            }
                        }
                    }
                    ContentNavigationEnum.PORTRAITSLIDERTHUMBS -> {
                        NextEventGroupComposable(modules.headline, modules.promos) { promo ->
                            onFeaturedClick(promo, modules.headline)
                        }
                    }
                    ContentNavigationEnum.PORTRAITLARGESLIDERTHUMS -> {
                        ShortsGroupComposable(modules.headline, modules.promos) { promo ->
                            onFeaturedClick(promo, modules.headline)
                        }
                    }
                    ContentNavigationEnum.SLIDERTHUMBS -> {
                        FeaturedContentGroupComposable(modules.headline, modules.promos) { promo ->
                            onFeaturedClick(promo, modules.headline)
                        }
                    }
                    ContentNavigationEnum.TABS -> {
                        TabsFullBlock(
                            modules = modules,
                            onFeaturedClick = onFeaturedClick,
                            refreshTrigger = refreshTrigger,
                            onTabSelected = onTabSelected
                        )
                    }
                    // fromId yields null for view ids it does not know, so such modules take no
                    // space; the else branch likewise drops enum values not listed here.
                    null -> {
                        // Vista no declarada: se ignora.
                    }
                    else -> Unit
                }
            }
        }
        return
    }

    // Only the first TABS module becomes the menu and pager; every TABS module is removed from
    // otherModules, so any later ones are not rendered.
    val tabsModule = modulesList.firstOrNull { ContentNavigationEnum.fromId(it.view) == ContentNavigationEnum.TABS }
    val otherModules = modulesList.filter { ContentNavigationEnum.fromId(it.view) != ContentNavigationEnum.TABS }
    val tabsIndexInOriginalList = modulesList.indexOfFirst { ContentNavigationEnum.fromId(it.view) == ContentNavigationEnum.TABS }
    // Counts the non-tab modules in front of the first TABS module, which gives the position in
    // otherModules where the pager must go. For example, [CALIENTE_BAR, AD_BANNER, TABS,
    // SIMPLELIST] yields 2, and -1 means there is no tab module.
    val visibleItemsBeforeTabs = if (tabsIndexInOriginalList == -1) {
        -1
    } else {
        modulesList
            .take(tabsIndexInOriginalList)
            .count { ContentNavigationEnum.fromId(it.view) != ContentNavigationEnum.TABS }
    }
    // With the same example, the CALIENTE_BAR at index 0 puts the menu anchor at 1, so the order
    // is bar, sticky menu, banner, pager, list.
    val insertionIndex = findMenuAnchorIndex(otherModules)
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = initialScrollIndex,
        initialFirstVisibleItemScrollOffset = initialScrollOffset
    )
    // The page count follows the tab module's screen list, so a missing tabs module or null
    // screens gives a pager with zero pages.
    val pagerState = rememberPagerState(initialPage = initialPage, pageCount = { tabsModule?.screens?.size ?: 0 })
    val coroutineScope = rememberCoroutineScope()
    // Shared dropdown index: -1 means use the screen's own source, and 0 or more picks a
    // subsection of the current screen.
    val dropDownMenuSelected = remember { mutableIntStateOf(0) }

    // isScrollInProgress starts as false, so this reports the position once on first launch and
    // then again each time a scroll gesture or fling settles.
    LaunchedEffect(listState) {
        snapshotFlow { listState.isScrollInProgress }
            .filter { !it }
            .collect {
                onScrollPositionChanged?.invoke(
                    listState.firstVisibleItemIndex,
                    listState.firstVisibleItemScrollOffset,
                    pagerState.currentPage
                )
            }
    }
    // Capturar también el cambio de página del tab (swipe o click)
    LaunchedEffect(pagerState.currentPage) {
        // Page changes are reported separately because switching tabs need not scroll the list,
        // and the scroll-stop collector would then miss them.
        onScrollPositionChanged?.invoke(
            listState.firstVisibleItemIndex,
            listState.firstVisibleItemScrollOffset,
            pagerState.currentPage
        )
    }

    // Resets the dropdown whenever the tab changes: no subsections gives 0, a screen with its own
    // source gives -1, and otherwise the old index is clamped. For example, a previous index of 5
    // with three subsections becomes 2.
    LaunchedEffect(tabsModule, pagerState.currentPage) {
        val currentScreen = tabsModule?.screens?.getOrNull(pagerState.currentPage)
        val subsections = currentScreen?.subSection.orEmpty()
        dropDownMenuSelected.intValue = when {
            subsections.isEmpty() -> 0
            currentScreen?.source.isNullOrBlank().not() -> -1
            else -> dropDownMenuSelected.intValue.coerceIn(0, subsections.lastIndex)
        }
    }

    // Estado derivado para mostrar/ocultar contenido según el tab actual.
    val isCarteleraTabState = remember(tabsModule, pagerState.currentPage) {
        // With no tabs module this state stays true, so poster carousels are shown whenever the
        // screen has no tabs.
        derivedStateOf {
            if (tabsModule == null) true
            else tabsModule.screens?.getOrNull(pagerState.currentPage).isCarteleraTab()
        }
    }
    val notFifaTabState = remember(tabsModule, pagerState.currentPage) {
        // Also true without tabs; otherwise false when the current tab title contains "mundial" in
        // any letter case, which hides CALIENTE_BAR root items.
        derivedStateOf {
            if (tabsModule == null) true
            else !tabsModule.screens?.getOrNull(pagerState.currentPage).isFifa2026Tab()
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(space = dimensionResource(id = R.dimen.spacer_15))
    ) {
        // Menu and pager are emitted before the root item at their anchor index, so each one sits
        // above the module that followed it. Each of them appears at most once because each anchor
        // is a single number.
        otherModules.forEachIndexed { index, modules ->
            if (index == insertionIndex && tabsModule != null) {
                // stickyHeader keeps the chip menu pinned to the top while the modules below it
                // scroll. The DarkBlue background stops content from showing through behind it.
                stickyHeader(key = "tabs_menu_sticky") {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(DarkBlue),
                        contentAlignment = Alignment.TopStart
                    ) {
                        TabsMenuOnly(
                            modules = tabsModule,
                            pagerState = pagerState,
                            coroutineScope = coroutineScope,
                            dropDownMenuSelected = dropDownMenuSelected
                        )
                    }
                }
            }

            if (index == visibleItemsBeforeTabs && tabsModule != null) {
                item(key = "tabs_pager") {
                    TabsPagerOnly(
                        modules = tabsModule,
                        pagerState = pagerState,
                        dropDownMenuSelected = dropDownMenuSelected,
                        onFeaturedClick = onFeaturedClick,
                        refreshTrigger = refreshTrigger,
                        onTabSelected = onTabSelected
                    )
                }
            }

            // Keys are built from the position in otherModules, so inserting or removing a module
            // changes the keys of every item after it.
            item(key = "root_item_$index") {
                RenderRootModuleItem(
                    modules = modules,
                    isCarteleraTab = isCarteleraTabState.value,
                    isNotFifaTab = notFifaTabState.value,
                    onFeaturedClick = onFeaturedClick
                )
            }
        }

        // Covers an anchor equal to the list size, as when CALIENTE_BAR is the last module; the
        // loop never reaches that index, so the menu is appended here under a distinct key.
        if (insertionIndex == otherModules.size && tabsModule != null) {
            stickyHeader(key = "tabs_menu_sticky_end") {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(DarkBlue),
                    contentAlignment = Alignment.TopStart
                ) {
                    TabsMenuOnly(
                        modules = tabsModule,
                        pagerState = pagerState,
                        coroutineScope = coroutineScope,
                        dropDownMenuSelected = dropDownMenuSelected
                    )
                }
            }
        }

        // Covers a TABS module placed after every other module: visibleItemsBeforeTabs then equals
        // the list size and the pager goes at the end.
        if (visibleItemsBeforeTabs == otherModules.size && tabsModule != null) {
            item(key = "tabs_pager_end") {
                TabsPagerOnly(
                    modules = tabsModule,
                    pagerState = pagerState,
                    dropDownMenuSelected = dropDownMenuSelected,
                    onFeaturedClick = onFeaturedClick,
                    refreshTrigger = refreshTrigger,
                    onTabSelected = onTabSelected
                )
            }
        }

    }
}

/**
 * True only for a SIMPLESLIDER whose trimmed headline equals NEXT_EVENTS_TITLE, ignoring case.
 * Only the Column branch calls it; root items always use the featured layout for SIMPLESLIDER.
 */
private fun isNextEventsSlider(modules: Modules): Boolean {
    val resolvedType = ContentNavigationEnum.fromId(modules.view)
    val isSimpleSlider = resolvedType == ContentNavigationEnum.SIMPLESLIDER
    val isNextEvents = modules.headline?.trim()?.equals(NEXT_EVENTS_TITLE, ignoreCase = true) == true
    return isSimpleSlider && isNextEvents
}

private const val NEXT_EVENTS_TITLE = "Próximos eventos"
private const val CARTELERA_TAB_TITLE = "Cartelera Deportes"
/**
 * A null screen or title is never the Cartelera tab, and the title is trimmed before the
 * case-insensitive compare.
 */
private fun Screens?.isCarteleraTab(): Boolean =
    this?.title?.trim()?.equals(CARTELERA_TAB_TITLE, ignoreCase = true) == true
/**
 * Matches any title containing "mundial" as a substring, in any letter case, not an exact title.
 */
private fun Screens?.isFifa2026Tab(): Boolean {
    return this?.title?.contains("mundial", ignoreCase = true) == true
}

/**
 * Renders one root list module, mostly as in Column mode, with two differences: CALIENTE_BAR is
 * hidden on the "mundial" tab, and POSTER_CAROUSEL appears only on the Cartelera tab.
 */
@Composable
private fun RenderRootModuleItem(
    modules: Modules,
    isCarteleraTab: Boolean,
    isNotFifaTab: Boolean,
    onFeaturedClick: (Promos, String?) -> Unit
) {
    when (ContentNavigationEnum.fromId(modules.view)) {
        // TABS modules are already filtered out of the root list by the caller; this branch just
        // keeps the when exhaustive.
        ContentNavigationEnum.TABS -> Unit
        ContentNavigationEnum.CALIENTE_BAR -> {
            if (isNotFifaTab) {
                CalienteBarComposable(urlMarcadores = modules.resolvedSource())
            }
        }
        ContentNavigationEnum.AD_BANNER -> {
            modules.adUnit?.takeIf { it.isNotBlank() }?.let { adUnit ->
                AdBanner1Composable(adUnitId = adUnit)
            }
        }
        ContentNavigationEnum.SIMPLELISTTHUMBS, ContentNavigationEnum.SIMPLELIST -> {
            SimpleListComposable(
                modules.headline,
                modules.promos,
                onItemClick = { promo -> onFeaturedClick(promo, modules.headline) },
                showTitle = true // Home: siempre mostrar title
            )
        }
        ContentNavigationEnum.POSTER_CAROUSEL -> {
            // Because the flag is true when there are no tabs, the carousel is hidden only when a
            // tabs module exists and its current tab is not Cartelera.
            if (isCarteleraTab) {
                LiveContentComposable(modules.promos) { promo ->
                    onFeaturedClick(promo, modules.headline)
                }
            }
        }
        ContentNavigationEnum.PORTRAITSIMPLELISTTHUMBS -> {
            PortraitSimpleListThumbsComposable(modules.headline, modules.promos) { promo ->
                onFeaturedClick(promo, modules.headline)
            }
        }
        ContentNavigationEnum.MATCHSLIDER -> {
            VideoContentGroupComposable(modules.headline, modules.promos) { promo ->
                onFeaturedClick(promo, modules.headline)
            }
        }
        ContentNavigationEnum.SIMPLESLIDER -> {
            FeaturedContentGroupComposable(modules.headline, modules.promos) { promo ->
                onFeaturedClick(promo, modules.headline)
            }
        }
        ContentNavigationEnum.PORTRAITSLIDERTHUMBS -> {
            NextEventGroupComposable(modules.headline, modules.promos) { promo ->
                onFeaturedClick(promo, modules.headline)
            }
        }
        ContentNavigationEnum.PORTRAITLARGESLIDERTHUMS -> {
            ShortsGroupComposable(modules.headline, modules.promos) { promo ->
                onFeaturedClick(promo, modules.headline)
            }
        }
        ContentNavigationEnum.SLIDERTHUMBS -> {
            FeaturedContentGroupComposable(modules.headline, modules.promos) { promo ->
                onFeaturedClick(promo, modules.headline)
            }
        }
        null -> Unit
        else -> Unit
    }
}

/**
 * Renders the chip row for the tab screens, with the pager's current page as the selected chip.
 */
@Composable
private fun TabsMenuOnly(
    modules: Modules,
    pagerState: PagerState,
    coroutineScope: CoroutineScope,
    dropDownMenuSelected: MutableIntState
) {
    HorizontalChipComposable(
        chipDataList = modules.screens,
        selectedTabIndex = pagerState.currentPage,
        onChipSelected = { index, subSectionIndex ->
            coroutineScope.launch {
                // The dropdown is set before the page moves. The page-change effect in the owner
                // then reapplies its reset rule, so the chosen subsection survives only when the
                // target screen has no source of its own.
                dropDownMenuSelected.intValue = subSectionIndex
                pagerState.scrollToPage(index)
            }
        }
    )
}

/**
 * Draws one pager page per tab screen; each page loads and shows its own section.
 */
@Composable
private fun TabsPagerOnly(
    modules: Modules,
    pagerState: PagerState,
    dropDownMenuSelected: MutableIntState,
    onFeaturedClick: (Promos, String?) -> Unit,
    refreshTrigger: Long = 0L,
    onTabSelected: ((context: String?, tabName: String?) -> Unit)? = null
) {
    // 🔍 DEBUG: Trackear recomposiciones de TabsPagerOnly
    val recomposeCount = remember { mutableIntStateOf(0) }
    // Debug logging of recompositions for the pager block and, below, for each page.
    SideEffect {
        recomposeCount.intValue++
        Log.d("PERF_HOME", "TabsPagerOnly recompose #${recomposeCount.intValue}")
    }

    HorizontalPager(
        state = pagerState,
        modifier = Modifier.fillMaxWidth()
    ) { page ->
        // 🔍 DEBUG: Cada página individual
        val pageRecompose = remember(page) { mutableIntStateOf(0) }
        SideEffect {
            pageRecompose.intValue++
            Log.d(
                "PERF_HOME",
                "  Page[$page] recompose #${pageRecompose.intValue} uiState=${if (page == pagerState.currentPage) "ACTIVE" else "inactive"}"
            )
        }

        // All per-page state is keyed on page, so each page index keeps separate response, request
        // keys, UI state and owner map.
        var response by remember(page) { mutableStateOf<AztecaDeportesData?>(null) }
        var loadedScreenKey by remember(page) { mutableStateOf<SectionRequestKey?>(null) }
        var requestedScreenKey by remember(page) { mutableStateOf<SectionRequestKey?>(null) }
        var uiState by remember(page) { mutableStateOf<SectionUiState>(SectionUiState.Idle) }
        val requestOwners = remember(page) { mutableStateMapOf<String, Any?>() }

        // Runs for every page the pager has composed, not only the visible one, whenever the
        // current page or the shared dropdown index changes.
        LaunchedEffect(pagerState.currentPage, dropDownMenuSelected.intValue) {
            loadTabsPagerSection(
                pagerState = pagerState,
                page = page,
                screen = modules.screens?.getOrNull(page),
                dropDownMenuSelected = dropDownMenuSelected,
                onTabSelected = onTabSelected
            )
        }

        // The subsection source at the shared dropdown index wins. An index of -1 or past the end
        // gives null from getOrNull, so the screen's own source is used instead.
        val selectedSourcePerPage = modules.screens?.getOrNull(page)
            ?.subSection?.getOrNull(dropDownMenuSelected.intValue)
            ?.source ?: modules.screens?.getOrNull(page)?.source

        // No source means no key, so the page never starts a request and stays on its placeholder.
        val requestKey = selectedSourcePerPage?.let {
            SectionRequestKey(
                pageIndex = page,
                dropDownIndex = dropDownMenuSelected.intValue,
                resolvedUrl = it,
                refreshTrigger = refreshTrigger
            )
        }
        // A response is shown only when it was loaded for the current key, so after a tab,
        // dropdown or refresh change the old content is not shown under the new selection.
        val isVisibleState = response != null && loadedScreenKey == requestKey

        // Because refreshTrigger is part of the key, a new trigger value changes the key and
        // relaunches the load even when the URL is the same.
        LaunchedEffect(requestKey) {
            val key = requestKey ?: return@LaunchedEffect
            loadTabsPagerRequest(
                key = key,
                requestOwners = requestOwners,
                tag = "RenderCellComposable",
                requestedScreenKey = requestedScreenKey,
                onRequestedScreenKey = { requestedScreenKey = it },
                onLoadedScreenKey = { loadedScreenKey = key },
                onLoadingState = { uiState = SectionUiState.Loading },
                onResponse = {
                    uiState = SectionUiState.Success
                    response = it
                },
                onError = { uiState = SectionUiState.Error }
            )
        }

        // Render priority: loaded content first, then a spinner while loading, nothing on error,
        // and a 120dp spacer otherwise, as in the Idle state.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            when {
                isVisibleState -> {
                    // Usar directamente response.modules, sin slicing
                    RenderCellComposable(
                        items = response?.modules,
                        onFeaturedClick = onFeaturedClick,
                        moveTabsMenuOnly = false,
                        refreshTrigger = refreshTrigger
                    )
                }
                // The Loading check runs only after the visibility check, so loaded content shown
                // for the current key takes the place of the spinner.
                uiState is SectionUiState.Loading -> CircularProgressIndicator()
                uiState is SectionUiState.Error -> Unit
                else -> Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(120.dp)
                )
            }
        }
    }
}

/**
 * Stand-alone tab block for Column mode, with its own pager and dropdown state. Unlike the root
 * path, it has no initial page and reports no scroll position.
 */
@Composable
private fun TabsFullBlock(
    modules: Modules,
    onFeaturedClick: (Promos, String?) -> Unit,
    refreshTrigger: Long = 0L,
    onTabSelected: ((context: String?, tabName: String?) -> Unit)? = null
) {
    val pagerState = rememberPagerState(pageCount = { modules.screens?.size ?: 0 })
    val coroutineScope = rememberCoroutineScope()
    val dropDownMenuSelected = remember { mutableIntStateOf(0) }

    // Same dropdown reset rule as in RenderCellComposable, keyed here on this block's own screens
    // and page.
    LaunchedEffect(modules.screens, pagerState.currentPage) {
        val currentScreen = modules.screens?.getOrNull(pagerState.currentPage)
        val subsections = currentScreen?.subSection.orEmpty()
        dropDownMenuSelected.intValue = when {
            subsections.isEmpty() -> 0
            currentScreen?.source.isNullOrBlank().not() -> -1
            else -> dropDownMenuSelected.intValue.coerceIn(0, subsections.lastIndex)
        }
    }

    // Menu and pager are emitted one after the other, so they stack in the enclosing Column.
    TabsMenuOnly(
        modules = modules,
        pagerState = pagerState,
        coroutineScope = coroutineScope,
        dropDownMenuSelected = dropDownMenuSelected
    )
    TabsPagerOnly(
        modules = modules,
        pagerState = pagerState,
        dropDownMenuSelected = dropDownMenuSelected,
        onFeaturedClick = onFeaturedClick,
        refreshTrigger = refreshTrigger,
        onTabSelected = onTabSelected
    )
}

/**
 * Picks where the sticky menu goes in the non-tab list: just after the first CALIENTE_BAR,
 * otherwise just before the first AD_BANNER, otherwise at the top. For example, [AD_BANNER,
 * SIMPLELIST] gives 0, and [SIMPLELIST, CALIENTE_BAR] gives 2.
 */
private fun findMenuAnchorIndex(
    otherModules: List<Modules>
): Int {
    val calienteIndex = otherModules.indexOfFirst {
        ContentNavigationEnum.fromId(it.view) == ContentNavigationEnum.CALIENTE_BAR
    }
    // Adding 1 places the menu below the bar. When the bar is last this equals the list size,
    // which the caller handles with its end-of-list header.
    if (calienteIndex != -1) return calienteIndex + 1

    val bannerIndex = otherModules.indexOfFirst {
        ContentNavigationEnum.fromId(it.view) == ContentNavigationEnum.AD_BANNER
    }
    if (bannerIndex != -1) return bannerIndex

    return 0
}
