/*
 * Broadcasts every player, ad, cast, picture-in-picture and lifecycle callback to a fixed set of
 * delegate callbacks, so several listeners can observe a single player through one registration.
 * Each event is forwarded to the delegates one after another, in the order they were passed to the
 * constructor, with its arguments unchanged. Only onBackPressed returns a value and combines the
 * delegates' answers. The class keeps no state of its own beyond the delegates.
 */
package com.cyvirix.video.analytics

import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.lannolor.aztecavideo.callback.AztecaPlayerCallback
import org.json.JSONObject

/**
 * The argument order sets the dispatch order for every event. With no delegates, each event does
 * nothing and onBackPressed returns false. If a delegate throws, the loop stops there and the
 * delegates after it do not receive that event.
 */
class CompositePlayerCallback(
    private vararg val delegates: AztecaPlayerCallback
) : AztecaPlayerCallback {
    override fun onPlay() {
        delegates.forEach { it.onPlay() }
    }

    override fun onPause() {
        delegates.forEach { it.onPause() }
    }

    override fun onReady() {
        delegates.forEach { it.onReady() }
    }

    override fun onEnd() {
        delegates.forEach { it.onEnd() }
    }

    override fun onBuffering() {
        delegates.forEach { it.onBuffering() }
    }

    /**
     * A null error is passed through as null; nothing here replaces or filters it.
     */
    override fun onError(error: String?) {
        delegates.forEach { it.onError(error) }
    }

    override fun onSeek(positionMs: Long) {
        delegates.forEach { it.onSeek(positionMs) }
    }

    /**
     * The three values reach every delegate exactly as received, and percent is not recomputed
     * here.
     */
    override fun onProgress(
        positionMs: Long,
        durationMs: Long,
        percent: Int
    ) {
        delegates.forEach { it.onProgress(positionMs, durationMs, percent) }
    }

    override fun onNext() {
        delegates.forEach { it.onNext() }
    }

    override fun onPrevious() {
        delegates.forEach { it.onPrevious() }
    }

    override fun onFullscreen() {
        delegates.forEach { it.onFullscreen() }
    }

    override fun offFullscreen() {
        delegates.forEach { it.offFullscreen() }
    }

    override fun onVerticalFullscreen() {
        delegates.forEach { it.onVerticalFullscreen() }
    }

    override fun offVerticalFullscreen() {
        delegates.forEach { it.offVerticalFullscreen() }
    }

    override fun onNewSourceAdded() {
        delegates.forEach { it.onNewSourceAdded() }
    }

    override fun onLocalSourceAdded() {
        delegates.forEach { it.onLocalSourceAdded() }
    }

    override fun onAdEvents(type: AdEvent.AdEventType) {
        delegates.forEach { it.onAdEvents(type) }
    }

    /**
     * Ad errors follow the same ordered fan-out as player events, so a throwing delegate also
     * stops later delegates from seeing the ad error.
     */
    override fun onAdErrorEvent(error: AdError) {
        delegates.forEach { it.onAdErrorEvent(error) }
    }

    override fun onAdPauseRequested() {
        delegates.forEach { it.onAdPauseRequested() }
    }

    override fun onAdResumeRequested() {
        delegates.forEach { it.onAdResumeRequested() }
    }

    /**
     * A null config is forwarded unchanged, so each delegate has to handle null on its own.
     */
    override fun onConfigChange(config: JSONObject?) {
        delegates.forEach { it.onConfigChange(config) }
    }

    override fun onCastAvailable(state: Boolean?) {
        delegates.forEach { it.onCastAvailable(state) }
    }

    override fun onCastSessionStarting() {
        delegates.forEach { it.onCastSessionStarting() }
    }

    override fun onCastSessionStarted() {
        delegates.forEach { it.onCastSessionStarted() }
    }

    override fun onCastSessionStartFailed() {
        delegates.forEach { it.onCastSessionStartFailed() }
    }

    override fun onCastSessionEnding() {
        delegates.forEach { it.onCastSessionEnding() }
    }

    override fun onCastSessionEnded() {
        delegates.forEach { it.onCastSessionEnded() }
    }

    override fun onCastSessionResuming() {
        delegates.forEach { it.onCastSessionResuming() }
    }

    override fun onCastSessionResumed() {
        delegates.forEach { it.onCastSessionResumed() }
    }

    override fun onCastSessionResumeFailed() {
        delegates.forEach { it.onCastSessionResumeFailed() }
    }

    override fun onCastSessionSuspended() {
        delegates.forEach { it.onCastSessionSuspended() }
    }

    override fun onPlaybackErrors(error: JSONObject?) {
        delegates.forEach { it.onPlaybackErrors(error) }
    }

    override fun onEmbedErrors(error: JSONObject?) {
        delegates.forEach { it.onEmbedErrors(error) }
    }

    override fun onEnterPipMode() {
        delegates.forEach { it.onEnterPipMode() }
    }

    override fun onExitPipMode() {
        delegates.forEach { it.onExitPipMode() }
    }

    /**
     * any stops at the first delegate that returns true. With A returning false and B returning
     * true, C is never asked and the result is true. If none claims the press, the result is
     * false.
     */
    override fun onBackPressed(): Boolean {
        return delegates.any { it.onBackPressed() }
    }

    /**
     * Every delegate is told in order, and the composite itself holds nothing that needs
     * releasing.
     */
    override fun onDestroy() {
        delegates.forEach { it.onDestroy() }
    }

    override fun onLiveAudioCurrentSongChanged(data: JSONObject?) {
        delegates.forEach { it.onLiveAudioCurrentSongChanged(data) }
    }
}
