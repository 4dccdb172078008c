/*
 * Shows a pull-to-refresh live feed for one URL: a LiveViewModel supplies a UI state and a
 * refreshing flag, and the screen draws a centred spinner while loading or the loaded modules once
 * they arrive. While a video overlay is open, the back press closes the video.
 */
package com.cyvirix.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galneria.content.RenderCellComposable
import com.galneria.data.local.Promos
import com.cyvirix.video.LocalVideoOverlayController
import com.cyvirix.viewModel.LiveUiState
import com.cyvirix.viewModel.LiveViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LiveScreenComposable(
    bottomPadding: Dp,
    liveUrl: String,
    onNavigateToArticle: (String) -> Unit = {},
    onFeaturedClick: (Promos,String?) -> Unit = { _, _ ->},
) {
    // Keying by liveUrl gives each URL its own ViewModel instance, so one feed's state is never
    // shown for another URL.
    val viewModel: LiveViewModel = viewModel(key = liveUrl, factory = LiveViewModel.Factory(liveUrl))
    val uiState by viewModel.uiState.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsStateWithLifecycle()

    val videoOverlayController = LocalVideoOverlayController.current
    // With no controller provided, no video counts as open and back handling stays off.
    val isVideoOpen = videoOverlayController?.activeVideoData != null

    // Enabled only while a video is shown, so otherwise back falls through to the normal handler.
    BackHandler(enabled = isVideoOpen) {
        videoOverlayController?.closeVideo()
    }

    PullToRefreshBox(
        isRefreshing = isRefreshing,
        onRefresh = { viewModel.refresh() },
        modifier = Modifier.fillMaxSize()
    ) {
        // Capturing uiState in a local val lets the Success branch smart-cast and read modules.
        when (val state = uiState) {
            is LiveUiState.Loading -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            is LiveUiState.Success -> {
                // bottomPadding becomes bottom content padding, so the last items can scroll clear
                // of the bottom edge.
                RenderCellComposable(
                    items = state.modules,
                    onFeaturedClick = onFeaturedClick,
                    showSimpleListTitle = true,
                    contentPadding = PaddingValues(bottom = bottomPadding),
                )
            }
            is LiveUiState.Error -> {
            }
        }
    }
}
