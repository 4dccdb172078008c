/*
 * Checks the requests the player makes before playback when safe mode and DRM are both on, using
 * LocalBackend routes that grant or refuse each token. A granted safe-mode token is added to the
 * media URL as access_token. A refused safe-mode token or an empty DRM answer ends in a classified
 * Error UI state, and the clip is never requested. Requests are read back from backend.requests in
 * the order they arrived.
 */
package com.lannolor.aztecavideo.mediastream

import android.app.Activity
import com.lannolor.aztecavideo.mediastream.data.MediastreamRepository
import com.lannolor.aztecavideo.mediastream.domain.MediaContent
import com.lannolor.aztecavideo.mediastream.domain.PlayerUiState
import com.lannolor.aztecavideo.mediastream.presentation.PlayerViewModel
import com.lannolor.aztecavideo.model.SafeModeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenTest {

    /**
     * Each route gives a fixed status and JSON body: "/safe-denied" answers 401, and "/drm-empty"
     * answers 200 but with status ERROR and empty data.
     */
    private val backend = LocalBackend().apply {
        clip("/clip.wav")
        json("/safe-ok", 200, """{"access_token":"acc-123","status":"OK"}""")
        json("/safe-denied", 401, """{"status":"ERROR"}""")
        json("/drm-ok", 200, """{"status":"OK","data":"h.eyJjb21fa2V5X2lkIjoiazEifQ.s"}""")
        json("/drm-empty", 200, """{"status":"ERROR","data":""}""")
    }.start()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Main-dispatcher scope for the uiState collectors; stop() cancels it so they end with the
     * test.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    @After
    fun stop() {
        uiScope.cancel()
        backend.stop()
    }

    /**
     * Turns safe mode on with user token "user-tok" and DRM on with api key "api-key", and points
     * both token URLs at the given backend paths, so each test picks a granted or refused answer.
     */
    private fun content(safePath: String, drmPath: String) = MediaContent(
        url = backend.url("/clip.wav"), title = "Clip", isLive = false, isPreview = false, adTagUrl = null,
        assetKey = "asset-1", safeModeToken = SafeModeToken().also { it.enabled = true; it.token = "user-tok" },
        urlSafeConfig = backend.url(safePath), drmEnabled = true, drmApiToken = "api-key", drmTokenUrl = backend.url(drmPath)
    )

    private fun start(content: MediaContent): PlayerViewModel {
        val (playerView, adContainer) = inflatePlayerLayout(activity)
        return PlayerViewModel(MediastreamRepository()).also { vm ->
            uiScope.launch { vm.uiState.collect {} }
            vm.initializePlayer(activity, activity, adContainer, playerView, content)
        }
    }

    @Test
    fun safeAndDrmTokensAreFetchedBeforeTheMediaWhichCarriesTheAccessToken() {
        val vm = start(content("/safe-ok", "/drm-ok"))
        awaitMain { backend.requests.any { it.startsWith("GET /clip.wav") } }

        // Takes the first three requests in arrival order, so the checks below also prove that
        // safe mode comes first, then DRM, then the media.
        val (safe, drm, media) = backend.requests.take(3)
        // LocalBackend records "METHOD uri token body"; "-" means that no X-API-Token header was
        // sent, and the body carries the asset id, the type and the user token.
        assertEquals("POST /safe-ok - {\"asset_id\":\"asset-1\",\"type\":\"media\",\"token\":\"user-tok\"}", safe)
        // The DRM request sends the api key as X-API-Token with an empty body, which leaves the
        // trailing space.
        assertEquals("POST /drm-ok api-key ", drm)
        // media is passed as the failure message, so a mismatch shows the actual request line.
        assertTrue(media, media.startsWith("GET /clip.wav?access_token=acc-123"))
        vm.releasePlayer()
    }

    @Test
    fun aRefusedTokenStopsPlaybackWithTheClassifiedError() {
        val denied = start(content("/safe-denied", "/drm-ok"))
        awaitMain { denied.uiState.value is PlayerUiState.Error }
        val authError = (denied.uiState.value as PlayerUiState.Error).error
        // A 401 from the safe-mode URL is classified as ERR_AUTH and marked not recoverable.
        assertEquals("ERR_AUTH", authError.code)
        assertFalse(authError.isRecoverable)

        // A second view model runs on the same activity and backend after the first has failed.
        val noDrm = start(content("/safe-ok", "/drm-empty"))
        awaitMain { noDrm.uiState.value is PlayerUiState.Error }
        assertEquals("ERR_TOKEN", (noDrm.uiState.value as PlayerUiState.Error).error.code)
        // Neither refusal led to a clip request, so both tokens are settled before the media is
        // loaded.
        assertFalse(backend.requests.any { it.startsWith("GET /clip.wav") })
    }
}
