/*
 * Shows a favorites screen that first asks the auth view model for the session status, then loads
 * either the user's favorite topics or an empty set, with a full-screen spinner shown until that
 * callback runs. After that, a pull-to-refresh container wraps a scrolling column. When favorites
 * exist, a chip row and a horizontal pager share one pager state, and each page searches the
 * repository by its topic name and renders the returned modules. With no favorites, an empty-state
 * view offers a prompt that either calls onUserIsLoggedIn or tracks the login banner and opens the
 * sign-in modal. Topics and refresh state come from the shared customizeContentInstance, and
 * searches go through DependencyProvider.searchRepository.
 */
package com.cyvirix.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.auth.utils.LocalModalLoginState
import com.galneria.content.EmptyContentComposable
import com.galneria.content.HorizontalChipComposable
import com.galneria.content.RenderCellComposable
import com.galneria.content.TitleSectionComposable
import com.galneria.data.local.Modules
import com.galneria.data.local.Promos
import com.galneria.data.local.Screens
import com.cyvirix.data.di.DependencyProvider
import com.cyvirix.deportes.analytics.MetricsUtils
import kotlinx.coroutines.launch

/**
 * The title is shown above the content in both branches, and bottomPadding pads only the bottom of
 * the scrolling column. onUserIsLoggedIn is used only by the empty-state prompt, and
 * onFeaturedClick is forwarded unchanged to the rendered cells.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FavoritesScreenComposable(
    title: String,
    bottomPadding: Dp,
    onUserIsLoggedIn: () -> Unit,
    onFeaturedClick: (Promos, String?) -> Unit = { _, _ -> }
) {
    val context = LocalContext.current
    val localModalLoginState = LocalModalLoginState.current
    val customizeContentInstance = AuthViewModelProvider.customizeContentInstance
    val authViewModelInstance = AuthViewModelProvider.authViewModelInstance
    // Both flows are collected with lifecycle awareness, so updates pause while the lifecycle is
    // below STARTED and resume afterwards.
    val response by customizeContentInstance.preferenceTopics.collectAsStateWithLifecycle()
    val isRefreshing by customizeContentInstance.isRefreshing.collectAsStateWithLifecycle()

    // A null response is treated as an empty list, which selects the empty-state branch below.
    val lstFavorite = response?.items ?: emptyList()

    val searchRepository = DependencyProvider.searchRepository
    // This is plain remembered state, so it starts as false again whenever the composable
    // re-enters composition, and it flips to true only inside the sessionStatus callback.
    var pagerInitialized by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // The Unit key makes this run once per entry into composition rather than on every
    // recomposition.
    LaunchedEffect(key1 = Unit) {
        authViewModelInstance.sessionStatus(context) { isUserActive ->
            if (isUserActive)
                customizeContentInstance.getFavoriteContentFromUserV2(context)
            else
                customizeContentInstance.setAsEmptyFavoriteContent(context)
            // This is set in the callback after the load has been chosen, so the spinner at the
            // top covers only the wait for the session check, not the favorites request itself.
            pagerInitialized = true
        }
    }

    if (!pagerInitialized) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else {
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = { customizeContentInstance.refreshFavorites(context) },
            modifier = Modifier.fillMaxSize()
        ) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // Spacing scales with the available width relative to a 360dp reference
            val scaleFactor = maxWidth / 360.dp
            // For example, at a 480dp width the factor is about 1.33, giving padding of 13.3dp
            // vertical and 26.7dp horizontal with 6.7dp spacing. At 720dp the factor is 2, so 20dp
            // is clamped to 16dp and 40dp to 28dp, while 10dp spacing stays at its cap.
            val verticalPadding = (10.dp * scaleFactor).coerceIn(8.dp, 16.dp)
            val horizontalPadding = (20.dp * scaleFactor).coerceIn(12.dp, 28.dp)
            val spacing = (5.dp * scaleFactor).coerceIn(4.dp, 10.dp)

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(top = verticalPadding, bottom = bottomPadding),
                verticalArrangement = Arrangement.spacedBy(spacing)
            ) {
                if (lstFavorite.isNotEmpty()) {
                    // Each favorite becomes a Screens entry carrying only its name so the chip row
                    // can label it, and the list is rebuilt on every recomposition.
                    val pagerItems = lstFavorite.map { fav ->
                        Screens(title = fav.name)
                    }
                    // The page count is read through a lambda, so it tracks the current pagerItems
                    // size, one page per favorite.
                    val pagerState = rememberPagerState(pageCount = { pagerItems.size })

                    // Because selectedTabIndex follows currentPage, swiping highlights the
                    // matching chip. Tapping a chip animates the pager, and this needs the
                    // remembered scope because the click handler is not a coroutine.
                    HorizontalChipComposable(
                        title = "",
                        chipDataList = pagerItems,
                        selectedTabIndex = pagerState.currentPage,
                        onChipSelected = { index, _ ->
                            scope.launch { pagerState.animateScrollToPage(index) }
                        }
                    )

                    Column(
                        modifier = Modifier.padding(horizontal = horizontalPadding),
                        verticalArrangement = Arrangement.Top
                    ) {
                        TitleSectionComposable(title = title)

                        HorizontalPager(
                            state = pagerState,
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.Top
                        ) { page ->
                            var modulesResult by remember(page) { mutableStateOf<List<Modules>?>(null) }
                            var isLoading by remember(page) { mutableStateOf(true) }

                            // The effect restarts when the page or the favorites list changes,
                            // which resets loading and issues a new search. The page index lines
                            // up with lstFavorite because pageCount comes from pagerItems, which
                            // is mapped from that list.
                            LaunchedEffect(page, lstFavorite) {
                                isLoading = true
                                val category = lstFavorite[page].name
                                // A successful search with a null result leaves modulesResult
                                // null, so nothing is rendered. onError only clears isLoading, so
                                // whatever modulesResult already held stays on screen.
                                searchRepository.search(category,
                                    onSuccess = { nota ->
                                        modulesResult = nota?.modules
                                        isLoading = false
                                    },
                                    onError = {
                                        isLoading = false
                                    }
                                )
                            }

                            if (isLoading) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(24.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    CircularProgressIndicator()
                                }
                            } else {
                                // After loading, a null modulesResult renders an empty page
                                // instead of an error message.
                                modulesResult?.let { modules ->
                                    RenderCellComposable(
                                        items = modules,
                                        onFeaturedClick = onFeaturedClick,
                                        moveTabsMenuOnly = false
                                    )
                                }
                            }
                        }
                    }
                } else {
                    Column(
                        modifier = Modifier.padding(horizontal = horizontalPadding),
                        verticalArrangement = Arrangement.Top
                    ) {
                        TitleSectionComposable(title = title)
                    }
                    EmptyContentComposable(
                        modifier = Modifier
                            .wrapContentSize()
                            .weight(1f)
                            .align(Alignment.CenterHorizontally),
                        customizeHereOnClick = {
                            AuthViewModelProvider.authViewModelInstance.sessionStatus(context) { isUserActive ->
                                if (isUserActive) {
                                    onUserIsLoggedIn.invoke()
                                } else {
                                    // For an inactive session, both tracking calls run before the
                                    // sign-in modal opens, and onUserIsLoggedIn is handed to
                                    // openModalSignIn.
                                    DependencyProvider.provideMediarithmicsTracker().trackLoginOpen()
                                    MetricsUtils.trackLoginBanner(
                                        false,
                                        true,
                                        "Favoritos",
                                        "Favorito",
                                        subsection = "Favorito",
                                        channel = "Azteca Deportes"
                                    )
                                    localModalLoginState.openModalSignIn(onUserIsLoggedIn)
                                }
                            }
                        })
                }
            }
        }
        }
    }
}

/**
 * The preview calls the real composable, so it reads the same provider singletons and starts the
 * same session check.
 */
@Preview
@Composable
private fun FavoritesScreenComposablePreview() {
    FavoritesScreenComposable(
        title = "Favoritos",
        bottomPadding = 0.dp,
        onUserIsLoggedIn = {},
        onFeaturedClick = { _, _ -> }
    )
}
