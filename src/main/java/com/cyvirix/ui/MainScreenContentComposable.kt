/*
 * Lays out the app's main screen as a Material 3 Scaffold with an optional top app bar and bottom
 * navigation bar around content supplied by the caller. One top-app-bar state drives an
 * enter-always scroll behavior, and its nested-scroll connection sits on the Scaffold, so
 * scrolling inside the content collapses and restores the bar. Both bars are removed when a video
 * is active and the status-bar inset is zero. The bar is snapped back to fully shown whenever the
 * destination or the video flag changes.
 */
package com.cyvirix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.galneria.utils.theme.DarkBlue
import com.cyvirix.data.BottomNavigationMenu
import com.cyvirix.data.MainDestinationEnum

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreenContentComposable(
    bottomNavMenu: List<BottomNavigationMenu>,
    currentDestination: MainDestinationEnum,
    hasActiveVideo: Boolean = false,
    onDestinationChange: (MainDestinationEnum) -> Unit,
    onBackClick: () -> Unit,
    onUserClick: () -> Unit,
    showTopBar: Boolean = true,
    showBottomBar: Boolean = true,
    bottomContent: @Composable (PaddingValues) -> Unit
) {
    val topAppBarState = rememberTopAppBarState()
    // With enter-always, the bar hides while the content scrolls down and comes back on any upward
    // scroll, not only when the content reaches its top.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(topAppBarState)

    // Check if status bar is hidden (fullscreen mode)
    val statusBarHeight = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // A zero inset is read as fullscreen: with a 24dp status bar this is false, so both bars stay
    // visible even while a video is active.
    val isStatusBarHidden = statusBarHeight == 0.dp

    // Hide toolbar and bottom bar when video is in fullscreen mode (status bar hidden)
    val shouldHideBars = hasActiveVideo && isStatusBarHidden

    // Cuando cambia el destino o el estado del video, resetear el top bar mostrándolo completamente
    LaunchedEffect(currentDestination, hasActiveVideo) {
        // Clearing both offsets shows the bar in full; without this, a bar collapsed on the
        // previous destination would stay hidden on the new one.
        topAppBarState.heightOffset = 0f
        topAppBarState.contentOffset = 0f
    }

    // When hidden, this lambda emits nothing, so the Scaffold gives the bottom bar no height.
    val bottomBar: @Composable () -> Unit = {
        if (showBottomBar && !shouldHideBars) {
            MainBottomBarComposable(bottomNavMenu, currentDestination, onDestinationChange)
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize().nestedScroll(scrollBehavior.nestedScrollConnection).background(DarkBlue),
        topBar = {
            if (showTopBar && !shouldHideBars) {
                HomeScreenTopAppBar(
                    currentDestination,
                    scrollBehavior,
                    onBackClick,
                    onUserClick,
                    hasActiveVideo,
                    true
                )
            }
        },
        bottomBar = bottomBar,
        containerColor = Color.Transparent
    ) { contentPadding ->

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(if (currentDestination == MainDestinationEnum.User_Login) Color.Black else DarkBlue)
                .padding(top = contentPadding.calculateTopPadding()),
            contentAlignment = Alignment.TopStart
        ) {
            // The Box applies only the top padding, while the full padding, bottom included, goes
            // to the content so it decides how to clear the bottom bar.
            bottomContent(contentPadding)
        }
    }
}

@Preview(device = Devices.PIXEL_4_XL)
@Composable
fun MainScreenContentComposablePreview() {
    val list = listOf(
        BottomNavigationMenu(MainDestinationEnum.Home),
        BottomNavigationMenu(MainDestinationEnum.Live),
        BottomNavigationMenu(MainDestinationEnum.Results),
        BottomNavigationMenu(MainDestinationEnum.Favorites),
        BottomNavigationMenu(MainDestinationEnum.Search),
    )

    // Defaults apply here: no active video, both bars shown and empty content.
    MainScreenContentComposable(
        bottomNavMenu = list,
        currentDestination = MainDestinationEnum.Home,
        onDestinationChange = {},
        onBackClick = {},
        onUserClick = {}
    ) {}
}
