/*
 * Continues player setup after an access token has been fetched, as an extension on the fetching
 * coroutine's scope. A cancelled scope creates nothing; otherwise it chooses between the
 * repository's raw-DRM player and its regular Mediastream player.
 */
package com.lannolor.aztecavideo.mediastream.data

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.FrameLayout

import androidx.media3.ui.PlayerView

import com.lannolor.aztecavideo.mediastream.domain.MediaContent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal fun CoroutineScope.initializeAfterToken(
    repoHash: Int,
    mediaContent: MediaContent,
    drmHeader: String?,
    repository: MediastreamRepository,
    context: Context,
    playerView: PlayerView,
    accessToken: String,
    activity: Activity,
    container: FrameLayout,
    defaultConfig: MediastreamPlayerConfig
) {
    if (!isActive) {
        Log.w("VideoToken", "⏭️ SKIPPING createPlayer() — coroutine cancelled after token fetch (Repo: $repoHash)")
        return
    }
    // drmRawBypass is nullable, and == true treats null as off. If DRM is on but the header is
    // blank, setup falls back to createPlayer.
    if (mediaContent.drmEnabled && mediaContent.drmRawBypass == true &&
        !drmHeader.isNullOrBlank()) {
        repository.createRawDrmPlayer(context, playerView, mediaContent, accessToken, drmHeader)
    } else {
        Log.w("VideoToken", "✅ Token fetch success! Creating player on Main Thread... (Repo: $repoHash)")
        repository.createPlayer(context, activity, playerView, container, defaultConfig, mediaContent)
    }
}
