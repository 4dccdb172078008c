/*
 * Keeps the home content, the live URL and the Home scroll position as state flows for the
 * screens, and drives Home refreshes. On creation it starts collecting remote config, copying each
 * non-null config into the home content, the live URL and the shared video player DRM settings.
 * refreshHome runs two refreshes side by side: a home feed refresh in the view model scope, and a
 * silent remote config refresh whose callbacks fetch home content. Only the second one ends the
 * refresh, by stamping refreshTrigger and clearing isRefreshing.
 */
package com.cyvirix.viewModel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.galneria.data.homefeed.provider.homeFeedProvider
import com.galneria.data.local.AztecaDeportesData
import com.galneria.data.remoteConfig.RemoteConfigFetch
import com.cyvirix.data.di.DependencyProvider
import com.cyvirix.video.VideoMediastreamConfig
import com.cyvirix.video.VideoPlayerConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AppNavigationViewModel(application: Application) : AndroidViewModel(application) {
    private val TAG = "AppNavigationViewModel"

    private val _aztecaDeportesHome = MutableStateFlow<AztecaDeportesData?>(null)
    val aztecaDeportesHome: StateFlow<AztecaDeportesData?> = _aztecaDeportesHome

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    /**
     * Emite un timestamp cada vez que termina un refresh del Home.
     */
    private val _refreshTrigger = MutableStateFlow(0L)
    /**
     * Holds the wall-clock millis at which the last refresh ended, whether it succeeded or failed,
     * and is 0 before the first one; equal values are not re-emitted, so two refreshes ending in
     * the same millisecond show up as one.
     */
    val refreshTrigger: StateFlow<Long> = _refreshTrigger

    private val _liveURL = MutableStateFlow<String?>(null)
    val liveURL: StateFlow<String?> = _liveURL

    // ── Scroll position del Home ──────────────────────────────────────────────
    /** Guarda la posición de scroll del Home (index, offset, page). */
    private val _homeScrollPosition = MutableStateFlow(HomeScrollPosition())
    /**
     * Kept in the view model, so it outlives the Home screen's composition; saveHomeScrollPosition
     * replaces index, offset and page together.
     */
    val homeScrollPosition: StateFlow<HomeScrollPosition> = _homeScrollPosition

    fun saveHomeScrollPosition(index: Int, offset: Int, page: Int) {
        _homeScrollPosition.value = HomeScrollPosition(index, offset, page)
    }
    // ─────────────────────────────────────────────────────────────────────────

    private val remoteConfig: RemoteConfigFetch = DependencyProvider.provideRemoteConfigFetch()
    /**
     * The last home URL taken from remote config, read by refreshHome as a fallback when the
     * config refresh fails; null until a config arrives.
     */
    private var lastHomeUrl: String? = null

    init {
        observeRemoteConfig()
    }

    private fun observeRemoteConfig() {
        viewModelScope.launch {
            // Null emissions are skipped, so the current home content, live URL and player config
            // stay as they are until a real config arrives.
            remoteConfig.remoteConfigData.collect { config ->
                config?.let { cfg ->
                    lastHomeUrl = cfg.homeURL
                    _aztecaDeportesHome.value = cfg.homeContent
                    _liveURL.value = cfg.liveURL
                    val mc = cfg.mediastreamConfig
                    VideoPlayerConfig.update(
                        VideoMediastreamConfig(
                            safeConfigUrl    = mc.url,
                            safeConfigKey    = mc.key,
                            drmTokenUrl      = mc.cUrl,
                            drmApiToken      = mc.apiToken,
                            certificateUrl   = mc.certificateUrl,
                            drmLicenseUrl    = mc.drmUrl
                        )
                    )
                    // Logs only whether each DRM value is present, never the values themselves.
                    Log.i(TAG, "VideoPlayerConfig actualizado: drmUrl=${mc.drmUrl != null} apiToken=${mc.apiToken != null} cUrl=${mc.cUrl != null}")
                }
            }
        }
    }

    fun refreshHome() {
        // Stops overlapping refreshes: a call made while one is running returns at once, and the
        // flag is cleared only in the remote config callbacks below.
        if (_isRefreshing.value) return
        _isRefreshing.value = true
        viewModelScope.launch {
            try {
                homeFeedProvider(getApplication()).refreshHomepageUseCase()
            } catch (t: Throwable) {
                // A failure here is only logged; it neither clears isRefreshing nor stops the
                // remote config path.
                Log.w(TAG, "Room homefeed refresh failed", t)
            }
        }
        // Called right after the launch without waiting for it, so both refreshes run at the same
        // time.
        remoteConfig.refreshRemoteConfigSilently(
            onComplete = { config ->
                lastHomeUrl = config.homeURL
                Log.i(TAG, "refreshHome success: homeUrl=${config.homeURL}")
                DependencyProvider.provideRemoteConfigFetch().fetchHomeContent(
                    url = config.homeURL,
                    onComplete = {
                        _refreshTrigger.value = System.currentTimeMillis()
                        _isRefreshing.value = false
                    },
                    onError = {
                        _refreshTrigger.value = System.currentTimeMillis()
                        _isRefreshing.value = false
                    }
                )
            },
            onError = { err ->
                Log.i(TAG, "refreshHome remoteConfig error: ${err?.message}")
                val url = lastHomeUrl
                if (!url.isNullOrBlank()) {
                    // Falls back to the last home URL that was received; if none is known, the
                    // refresh ends at once without fetching.
                    DependencyProvider.provideRemoteConfigFetch().fetchHomeContent(
                        url = url,
                        onComplete = {
                            _refreshTrigger.value = System.currentTimeMillis()
                            _isRefreshing.value = false
                        },
                        onError = {
                            _refreshTrigger.value = System.currentTimeMillis()
                            _isRefreshing.value = false
                        }
                    )
                } else {
                    _refreshTrigger.value = System.currentTimeMillis()
                    _isRefreshing.value = false
                }
            }
        )
    }
}
