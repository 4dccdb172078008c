package com.lannolor.aztecavideo.callback

import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent
import org.json.JSONObject

/**
 * Callback interface for Azteca Player events.
 */
interface AztecaPlayerCallback {
    /**
     * Every member has an empty default body, so an implementation overrides only the events it
     * cares about; any other event is silently ignored.
     */
    fun onPlay() {}
    fun onPause() {}
    fun onReady() {}
    fun onEnd() {}
    fun onBuffering() {}
    fun onError(error: String?) {}
    fun onNext() {}
    fun onPrevious() {}
    fun onPlayerViewReady() {}
    fun onPlayerClosed() {}
    fun onDismissButton() {}
    fun onPlayerReload() {}
    fun onNewSourceAdded() {}
    fun onLocalSourceAdded() {}
    /**
     * The bridge calls this for every ad event type, including content pause and resume. Those two
     * also trigger onAdPauseRequested or onAdResumeRequested right after this call.
     */
    fun onAdEvents(type: AdEvent.AdEventType) {}
    fun onAdErrorEvent(error: AdError) {}
    fun onEmbedErrors(error: JSONObject?) {}
    fun onConfigChange(config: JSONObject?) {}
    /**
     * Only the repository's seek event calls this. The SDK callback path never does.
     */
    fun onSeek(positionMs: Long) {}
    fun onProgress(positionMs: Long, durationMs: Long, percent: Int) {}

    // Fullscreen callbacks
    fun onFullscreen() {}
    fun offFullscreen() {}
    fun onVerticalFullscreen() {}
    fun offVerticalFullscreen() {}

    // Picture-in-Picture mode callbacks
    fun onEnterPipMode() {}
    fun onExitPipMode() {}

    // Cast callbacks
    fun onCastAvailable(state: Boolean?) {}
    fun onCastSessionStarting() {}
    fun onCastSessionStarted() {}
    fun onCastSessionStartFailed() {}
    fun onCastSessionEnding() {}
    fun onCastSessionEnded() {}
    fun onCastSessionResuming() {}
    fun onCastSessionResumed() {}
    fun onCastSessionResumeFailed() {}
    fun onCastSessionSuspended() {}

    // Playback errors
    fun onPlaybackErrors(error: JSONObject?) {}

    // Audio live current song changed
    fun onLiveAudioCurrentSongChanged(data: JSONObject?) {}

    // Back pressed callback - the returned value is passed back to the caller; defaults to false
    fun onBackPressed(): Boolean { return false }

    // Destroy callback
    fun onDestroy() {}

    /**
     * The bridge calls this and onAdPauseRequested from both IMA ad events and repository events,
     * so implementations should tolerate repeats.
     */
    fun onAdResumeRequested() {}

    fun onAdPauseRequested() {}
}
