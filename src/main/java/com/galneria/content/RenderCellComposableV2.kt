/*
 * Turns a list of content modules into a vertical Compose column, choosing one composable per
 * module by mapping its view type to a ContentNavigationEnum. Two public bridges convert either a
 * legacy Modules list or a HomeFeedModel into IContentModule values before calling the same
 * renderer. TABS modules are the recursive path: each pager page fetches AztecaDeportesData from a
 * URL picked by its screen and the selected sub-section, then renders those modules through
 * RenderCellComposableV2 again. The chip row and the pager share one pager state and one
 * remembered dropdown index, so a chip tap stores the sub-section before scrolling.
 */
package com.galneria.content

import android.util.Log
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.galneria.content.ads.AdBanner1Composable
import com.galneria.content.calienteBar.CalienteBarComposable
import com.galneria.content.contracts.IContentModule
import com.galneria.content.contracts.IContentPromo
import com.galneria.content.contracts.IContentScreen
import com.galneria.content.contracts.toContentModulesLegacy
import com.galneria.content.contracts.toContentModulesNew
import com.galneria.content.data.ContentNavigationEnum
import com.galneria.data.homefeed.model.HomeFeedModel
import com.galneria.data.local.AztecaDeportesData
import com.galneria.data.local.Modules
import com.galneria.data.retrofit.HttpProvider
import kotlinx.coroutines.launch

/**
 * Renders a list of [IContentModule] in a column, one cell per module,
 * picking the composable by the module's view type.
 */
@Composable
fun RenderCellComposableV2(
    modules: List<IContentModule>?,
    onFeaturedClick: (IContentPromo, String) -> Unit,
    onIsUserRequired: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacer_15)),
        horizontalAlignment = Alignment.Start,
    ) {
        // A null list renders an empty column instead of failing.
        val safeModules = modules ?: emptyList()
        for (module in safeModules) {
            // A null result from fromId is sent to the branch that only logs a warning and draws
            // nothing.
            val navigationType = ContentNavigationEnum.fromId(module.viewType)
            RenderModuleByTypeV2(
                navigationType = navigationType,
                module = module,
                onFeaturedClick = onFeaturedClick,
                onIsUserRequired = onIsUserRequired,
                tag = "RenderCellComposableV2",
            )
        }
    }
}

@Composable
private fun RenderModuleByTypeV2(
    navigationType: ContentNavigationEnum?,
    module: IContentModule,
    onFeaturedClick: (IContentPromo, String) -> Unit,
    onIsUserRequired: () -> Unit,
    tag: String,
) {
    when (navigationType) {
        ContentNavigationEnum.AD_BANNER -> {
            val adUnit = module.adUnit
            // A null or blank ad unit skips the banner entirely, so no empty slot is reserved in
            // the column.
            if (!adUnit.isNullOrBlank()) {
                AdBanner1Composable(adUnit)
            }
        }
        ContentNavigationEnum.POSTER_CAROUSEL -> LiveContentComposableV2(
            module.promos,
            onIsUserRequired,
        )
        ContentNavigationEnum.MATCHSLIDER -> NextEventGroupComposableV2(
            module.headline,
            module.promos,
        )
        ContentNavigationEnum.PORTRAITLARGESLIDERTHUMS -> ShortsGroupComposableV2(
            module.promos,
        )
        // The pager's second callback argument is dropped and the module headline is passed
        // instead, so every promo click in this group reports the group's headline.
        ContentNavigationEnum.SIMPLESLIDER -> FeaturedContentGroupComposableV2(
            module.headline,
            module.promos,
        ) { promo, _ ->
            onFeaturedClick(promo, module.headline)
        }
        ContentNavigationEnum.VIDEOSLIDER -> VideoContentGroupComposableV2(
            module.headline,
            module.promos,
        )
        ContentNavigationEnum.TABS -> TabsModuleV2(
            module = module,
            onFeaturedClick = onFeaturedClick,
            tag = tag,
        )
        ContentNavigationEnum.CALIENTE_BAR -> CalienteBarComposable(
            urlMarcadores = module.dataSource,
        )
        null -> {
            // Unknown view type: log it and render nothing.
            Log.w(tag, "Unknown view type: ${module.viewType}")
        }
        else -> Text("To do")
    }
}

@Composable
private fun TabsModuleV2(
    module: IContentModule,
    onFeaturedClick: (IContentPromo, String) -> Unit,
    tag: String,
) {
    // Returning early keeps the pager from being built with zero pages and keeps screens[page]
    // from being indexed on an empty list.
    if (module.screens.isEmpty()) {
        Log.w(tag, "TABS module has empty screens list, skipping")
        return
    }
    // The page count is read through a lambda, so it follows the current size of the screens list.
    val pagerState = rememberPagerState(pageCount = { module.screens.size })
    val coroutineScope = rememberCoroutineScope()
    // One index is shared by all pages rather than kept per page; it starts at 0, the first
    // sub-section when one exists.
    val dropDownMenuSelected = remember { mutableIntStateOf(0) }

    HorizontalChipComposableV2(
        screens = module.screens,
        selectedTabIndex = pagerState.currentPage,
        onChipSelected = remember(coroutineScope, pagerState) {
            { newIndex, selectedDropdown ->
                coroutineScope.launch {
                    // The index is stored before scrolling so the target page's effect reads the
                    // new sub-section; because the index is an effect key, each composed page
                    // restarts its load when it changes.
                    dropDownMenuSelected.intValue = selectedDropdown
                    pagerState.animateScrollToPage(newIndex)
                }
            }
        },
    )

    HorizontalPager(
        state = pagerState,
        modifier = Modifier.fillMaxSize(),
    ) { page ->
        if (page >= module.screens.size) {
            Log.w(tag, "Invalid page index: $page")
            return@HorizontalPager
        }
        // This state is remembered inside the page content, so each page keeps its own loaded data
        // while it stays composed.
        val nestedModuleState = remember { mutableStateOf<AztecaDeportesData?>(null) }

        LaunchedEffect(page, dropDownMenuSelected.intValue) {
            // Clearing first stops the previous sub-section's modules from showing while the new
            // request runs; a blank URL leaves the page empty at its minimum height.
            nestedModuleState.value = null
            val url = getTabUrlV2(module.screens[page], dropDownMenuSelected.intValue)
            if (!url.isNullOrBlank()) {
                HttpProvider.fetchUrlRemoteDataSource<AztecaDeportesData>(
                    url = url,
                    onComplete = { data -> nestedModuleState.value = data },
                    onError = { Log.w(tag, "Error loading tab $page") },
                )
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .animateContentSize()
                .defaultMinSize(minHeight = dimensionResource(R.dimen.minHeight_change_component)),
            contentAlignment = Alignment.Center,
        ) {
            // Nested modules get a no-op onIsUserRequired, so user-required requests from inside a
            // tab produce no action.
            nestedModuleState.value?.let { data ->
                RenderCellComposableV2(
                    modules = data.modules.toContentModulesLegacy(),
                    onFeaturedClick = onFeaturedClick,
                    onIsUserRequired = {},
                )
            }
        }
    }
}

/**
 * Example: with three sub-sections, index 1 uses that entry's source or falls back to
 * screen.source when it is null; index 5, or a null list, uses screen.source directly.
 */
private fun getTabUrlV2(screen: IContentScreen, subSectionIndex: Int): String? {
    val subSeccion = screen.subSeccion
    val url = if (subSeccion != null && subSectionIndex in subSeccion.indices) {
        subSeccion[subSectionIndex].source ?: screen.source
    } else {
        screen.source
    }
    return url
}

/**
 * Bridges a legacy `List<Modules>` to [RenderCellComposableV2].
 */
@Composable
fun RenderCellComposableLegacyBridge(
    modules: List<Modules>?,
    onFeaturedClick: (IContentPromo, String) -> Unit,
    onIsUserRequired: () -> Unit,
) {
    // A null legacy list passes null through, which renders an empty column.
    RenderCellComposableV2(
        modules = modules?.toContentModulesLegacy(),
        onFeaturedClick = onFeaturedClick,
        onIsUserRequired = onIsUserRequired,
    )
}

/**
 * Bridges a [HomeFeedModel] from the new data layer to [RenderCellComposableV2].
 */
@Composable
fun RenderCellComposableNewBridge(
    homeFeedModel: HomeFeedModel?,
    onFeaturedClick: (IContentPromo, String) -> Unit,
    onIsUserRequired: () -> Unit,
) {
    // A null feed model or null module list likewise ends as an empty column.
    RenderCellComposableV2(
        modules = homeFeedModel?.modules?.toContentModulesNew(),
        onFeaturedClick = onFeaturedClick,
        onIsUserRequired = onIsUserRequired,
    )
}
