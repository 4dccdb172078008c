/*
 * Adapts player events from two sources onto one AztecaPlayerCallback given at construction: the
 * MediastreamPlayerCallback overrides called by the SDK, and ExoPlayer events that
 * MediastreamRepository hands to onExoPlayerEvent. Data flows one way only, with each event
 * optionally logged and then forwarded. SDK-specific arguments such as the PlayerView, the
 * MediastreamPlayerConfig or the enteredForPip flag are dropped along the way. Both sources can
 * end in the same callback, for example SDK onPlay and the ExoPlayer Play event, so a receiver may
 * see an event twice. The notify methods let the player's own controls report fullscreen, vertical
 * fullscreen, PiP, back and destroy, and the only state held is the customCallback reference.
 */
package com.lannolor.aztecavideo.callback

import am.mediastre.mediastreamplatformsdkandroid.MediastreamMiniPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerCallback
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig
import androidx.media3.ui.PlayerView
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.lannolor.aztecavideo.AzLog
import com.lannolor.aztecavideo.mediastream.data.MediastreamRepository
import org.json.JSONObject

/**
 * Bridge class that converts MediastreamPlayerCallback events to AztecaPlayerCallback
 * Also forwards ExoPlayer events from MediastreamRepository
 */
internal class AztecaPlayerCallbackBridge(
    private val customCallback: AztecaPlayerCallback
) : MediastreamPlayerCallback {

    override fun onPlay() {
        AzLog.d("AztecaPlayerBridge", "SDK onPlay received")
        customCallback.onPlay()
    }

    override fun onPause() {
        AzLog.d("AztecaPlayerBridge", "SDK onPause received")
        customCallback.onPause()
    }

    override fun onReady() {
        AzLog.d("AztecaPlayerBridge", "SDK onReady received")
        customCallback.onReady()
    }

    override fun onEnd() {
        AzLog.d("AztecaPlayerBridge", "SDK onEnd received")
        customCallback.onEnd()
    }

    override fun onBuffering() {
        AzLog.d("AztecaPlayerBridge", "SDK onBuffering received")
        customCallback.onBuffering()
    }

    override fun onError(error: String?) {
        AzLog.d("AztecaPlayerBridge", "SDK onError received: $error")
        customCallback.onError(error)
    }

    override fun onNext() {
        customCallback.onNext()
    }

    override fun onPrevious() {
        customCallback.onPrevious()
    }

    /**
     * The PlayerView argument is not passed on, so the custom callback only learns that a view is
     * ready and cannot reach the view through this path.
     */
    override fun playerViewReady(msplayerView: PlayerView?) {
        customCallback.onPlayerViewReady()
    }

    override fun onPlayerClosed() {
        customCallback.onPlayerClosed()
    }

    override fun onDismissButton() {
        customCallback.onDismissButton()
    }

    override fun onPlayerReload() {
        customCallback.onPlayerReload()
    }

    /**
     * Called when SDK fires onFullscreen; forwarded to the custom callback.
     *
     * @param enteredForPip Flag reported by the SDK; only logged here.
     */
    override fun onFullscreen(enteredForPip: Boolean) {
        AzLog.d("AztecaPlayerBridge", "SDK onFullscreen received (enteredForPip=$enteredForPip) - forwarding to custom callback")
        customCallback.onFullscreen()
    }

    /**
     * Called when SDK fires offFullscreen; forwarded to the custom callback.
     */
    override fun offFullscreen() {
        AzLog.d("AztecaPlayerBridge", "SDK offFullscreen received - forwarding to custom callback")
        customCallback.offFullscreen()
    }

    /**
     * The new MediastreamPlayerConfig is discarded, so receivers get a bare notification with no
     * details of the added source.
     */
    override fun onNewSourceAdded(config: MediastreamPlayerConfig) {
        customCallback.onNewSourceAdded()
    }

    override fun onLocalSourceAdded() {
        customCallback.onLocalSourceAdded()
    }

    override fun onAdEvents(type: AdEvent.AdEventType) {
        // Generic forwarding runs first. For CONTENT_PAUSE_REQUESTED a receiver therefore sees
        // onAdEvents(type) and then onAdPauseRequested(). Every other ad event type reaches only
        // onAdEvents.
        customCallback.onAdEvents(type)
        when (type) {
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                AzLog.d("AztecaPlayerBridge", "AdEvent CONTENT_PAUSE_REQUESTED received")
                customCallback.onAdPauseRequested()
            }
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                AzLog.d("AztecaPlayerBridge", "AdEvent CONTENT_RESUME_REQUESTED received")
                customCallback.onAdResumeRequested()
            }
            else -> { /* No op. */ }
        }
    }

    override fun onAdErrorEvent(error: AdError) {
        customCallback.onAdErrorEvent(error)
    }

    override fun onConfigChange(config: MediastreamMiniPlayerConfig?) {
        // The config is not serialized. Only its runtime class simple name and a true flag go into
        // the JSON, so an instance whose class is MediastreamMiniPlayerConfig becomes
        // {"configClass":"MediastreamMiniPlayerConfig","configAvailable":true}. A null config
        // yields null, which is still forwarded.
        val configJson = config?.let {
            JSONObject().apply {
                put("configClass", it.javaClass.simpleName)
                put("configAvailable", true)
            }
        }
        customCallback.onConfigChange(configJson)
    }

    // ==================== Cast Callbacks ====================

    override fun onCastAvailable(state: Boolean?) {
        // The nullable cast availability state is passed through as is, so receivers must handle
        // null as well as true and false.
        customCallback.onCastAvailable(state)
    }

    override fun onCastSessionStarting() {
        customCallback.onCastSessionStarting()
    }

    override fun onCastSessionStarted() {
        customCallback.onCastSessionStarted()
    }

    override fun onCastSessionStartFailed() {
        customCallback.onCastSessionStartFailed()
    }

    override fun onCastSessionEnding() {
        customCallback.onCastSessionEnding()
    }

    override fun onCastSessionEnded() {
        customCallback.onCastSessionEnded()
    }

    override fun onCastSessionResuming() {
        customCallback.onCastSessionResuming()
    }

    override fun onCastSessionResumed() {
        customCallback.onCastSessionResumed()
    }

    override fun onCastSessionResumeFailed() {
        customCallback.onCastSessionResumeFailed()
    }

    override fun onCastSessionSuspended() {
        customCallback.onCastSessionSuspended()
    }

    // ==================== Errors and Metadata Callbacks ====================

    override fun onPlaybackErrors(error: JSONObject?) {
        // Error and metadata JSON payloads are forwarded unchanged, including null, with no
        // parsing or logging here.
        customCallback.onPlaybackErrors(error)
    }

    override fun onEmbedErrors(error: JSONObject?) {
        customCallback.onEmbedErrors(error)
    }

    override fun onLiveAudioCurrentSongChanged(data: JSONObject?) {
        customCallback.onLiveAudioCurrentSongChanged(data)
    }

    /**
     * Handle events from ExoPlayer via the MediastreamRepository
     */
    fun onExoPlayerEvent(event: MediastreamRepository.ExoPlayerEvent) {
        // Each branch maps one repository event onto the same callback that the SDK path uses.
        // Play here and SDK onPlay both end in customCallback.onPlay(), and FullscreenEnter, SDK
        // onFullscreen and notifyFullscreen all end in onFullscreen().
        when (event) {
            is MediastreamRepository.ExoPlayerEvent.Play -> {
                AzLog.d("AztecaPlayerBridge", "ExoPlayer onPlay received (position: ${event.position})")
                customCallback.onPlay()
            }
            is MediastreamRepository.ExoPlayerEvent.Pause -> {
                AzLog.d("AztecaPlayerBridge", "ExoPlayer onPause received (position: ${event.position})")
                customCallback.onPause()
            }
            is MediastreamRepository.ExoPlayerEvent.Ready -> {
                AzLog.d("AztecaPlayerBridge", "ExoPlayer onReady received")
                customCallback.onReady()
            }
            is MediastreamRepository.ExoPlayerEvent.Ended -> {
                AzLog.d("AztecaPlayerBridge", "ExoPlayer onEnd received")
                customCallback.onEnd()
            }
            is MediastreamRepository.ExoPlayerEvent.Buffering -> {
                AzLog.d("AztecaPlayerBridge", "ExoPlayer onBuffering received")
                customCallback.onBuffering()
            }
            is MediastreamRepository.ExoPlayerEvent.Seek -> {
                AzLog.d("AztecaPlayerBridge", "ExoPlayer onSeek received (position: ${event.position})")
                // Seek carries its position into onSeek, a callback that only this ExoPlayer path
                // calls in this class.
                customCallback.onSeek(event.position)
            }
            is MediastreamRepository.ExoPlayerEvent.Progress -> {
                // Progress is the only forwarded branch without a log line. Position, duration and
                // percent go through exactly as the repository computed them, with no checks for
                // zero or unknown duration.
                customCallback.onProgress(event.position, event.duration, event.percent)
            }
            is MediastreamRepository.ExoPlayerEvent.FullscreenEnter -> {
                AzLog.d("AztecaPlayerBridge", "ExoPlayer FullscreenEnter received")
                customCallback.onFullscreen()
            }
            is MediastreamRepository.ExoPlayerEvent.FullscreenExit -> {
                AzLog.d("AztecaPlayerBridge", "ExoPlayer FullscreenExit received")
                customCallback.offFullscreen()
            }
            is MediastreamRepository.ExoPlayerEvent.AdPauseRequested -> {
                AzLog.d("AztecaPlayerBridge", "ExoPlayer AdPauseRequested received")
                customCallback.onAdPauseRequested()
            }
            is MediastreamRepository.ExoPlayerEvent.AdResumeRequested -> {
                AzLog.d("AztecaPlayerBridge", "ExoPlayer AdResumeRequested received")
                customCallback.onAdResumeRequested()
            }
            is MediastreamRepository.ExoPlayerEvent.BackPressed -> {
                // Only logged; not forwarded to the custom callback
                AzLog.d("AztecaPlayerBridge", "ExoPlayer BackPressed received")
            }
            is MediastreamRepository.ExoPlayerEvent.Destroy -> {
                AzLog.d("AztecaPlayerBridge", "ExoPlayer Destroy received")
                // A Destroy event from the repository and a direct notifyDestroy() call both reach
                // onDestroy, so cleanup in the custom callback may run once per path that fires.
                customCallback.onDestroy()
            }
        }
    }

    /**
     * Notify about fullscreen change initiated from our controls
     */
    fun notifyFullscreen() {
        // Unlike the SDK override, this entry point has no enteredForPip flag. Within this class
        // it is one of three routes to onFullscreen(), alongside the SDK override and the
        // FullscreenEnter event.
        AzLog.d("AztecaPlayerBridge", "notifyFullscreen called")
        customCallback.onFullscreen()
    }

    /**
     * Notify about exit fullscreen initiated from our controls
     */
    fun notifyExitFullscreen() {
        AzLog.d("AztecaPlayerBridge", "notifyExitFullscreen called")
        customCallback.offFullscreen()
    }

    /**
     * Notify about vertical fullscreen change
     */
    fun notifyVerticalFullscreen() {
        // In this class, vertical fullscreen and PiP changes reach the custom callback only
        // through these notify methods, not through SDK overrides or repository events.
        customCallback.onVerticalFullscreen()
    }

    fun notifyExitVerticalFullscreen() {
        customCallback.offVerticalFullscreen()
    }

    fun notifyEnterPipMode() {
        customCallback.onEnterPipMode()
    }

    fun notifyExitPipMode() {
        customCallback.onExitPipMode()
    }

    /**
     * Notify about back pressed for custom handling
     * Returns the custom callback's result
     */
    fun notifyBackPressed(): Boolean {
        AzLog.d("AztecaPlayerBridge", "notifyBackPressed called")
        // The Boolean comes straight from the custom callback, whose interface default is false.
        // The BackPressed repository event does not go through here, so only direct calls to this
        // method get an answer.
        return customCallback.onBackPressed()
    }

    /**
     * Notify about destroy for custom cleanup
     */
    fun notifyDestroy() {
        AzLog.d("AztecaPlayerBridge", "notifyDestroy called")
        // Logs the call and then forwards it, so a caller can tell this path apart from the
        // repository Destroy event in the logs.
        customCallback.onDestroy()
    }
}
