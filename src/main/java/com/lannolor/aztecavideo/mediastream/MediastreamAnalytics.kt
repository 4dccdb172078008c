/*
 * Turns Mediastream player callbacks and ad events into PlayerEvent notifications for every
 * callback registered on the wrapped Mediastream player. Ad events are reported against a no-op
 * VideoPlayer held in the AdPlayer singleton, whose adMetadata reads and writes that singleton's
 * metadata. Each sendEvent first checks whether playback has passed the next 25, 50 or 75 percent
 * milestone and, for non-live content, emits POSITION_UPDATED before the requested event. READY
 * and COMPLETED fire once each until resetValues restores the flags and the milestone list.
 */
package com.lannolor.aztecavideo.mediastream

import am.mediastre.mediastreamplatformsdkandroid.MediastreamMiniPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerCallback
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig
import androidx.media3.ui.PlayerView
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.lannolor.aztecavideo.PlayerEvent
import com.lannolor.aztecavideo.PlayerEvents
import com.lannolor.aztecavideo.VideoPlayer
import com.lannolor.aztecavideo.extras.PROGRESS_UPDATE_MAP_KEY
import com.lannolor.aztecavideo.extras.getPercent
import com.lannolor.aztecavideo.extras.log
import com.lannolor.aztecavideo.model.AdMetadata
import com.lannolor.common.Lode
import org.json.JSONObject

class MediastreamAnalytics(val player: Mediastream) : MediastreamPlayerCallback {
    object AdPlayer {
        /**
         * Lives in an object, so every MediastreamAnalytics instance in the process shares this
         * metadata; it starts with type 0.
         */
        private var _adMetadata: AdMetadata? = AdMetadata().apply { type = 0 }

        // Reproductor sin operaciones que representa al anuncio en los eventos
        private val NoOpMediastreamAdPlayer = object : VideoPlayer {
            private var fullScreen = false
            override var url: String = ""
            override var volume: Float = 1f
            override var playbackSpeed: Float = 1f
            override val playerName: String = "MEDIASTREAM_AD_PLAYER"
            override var playerType: VideoPlayer.PlayerType = VideoPlayer.PlayerType.Ad
            override val videoType: VideoPlayer.VideoType = VideoPlayer.VideoType.Vod
            override var videoCallBacks: MutableList<PlayerEvents> = mutableListOf()
            override var posterUrl: String
                get() = ""
                set(value) { /* no-op */ }

            override fun prepare(url: String) { /* no-op */ }
            override fun prepare() { /* no-op */ }
            override fun play(url: String) { /* no-op */ }
            override fun pause() { /* no-op */ }
            override fun resume() { /* no-op */ }
            override fun stop() { /* no-op */ }
            override fun destroy() { /* no-op */ }
            // Reports itself as prepared and as showing an ad but never as playing, with zero
            // length and position.
            override fun isPrepared(): Boolean = true
            override fun isPlaying(): Boolean = false
            override fun isAdPlaying(): Boolean = true
            override fun isAdPlayingFunc(): Boolean = super.isAdPlayingFunc()
            override fun getLenght(): Long = 0L
            override fun getPosition(): Long = 0L
            fun setPosition(value: Long) { /* no-op */ }
            override fun seekTo(positionMs: Long) { /* no-op */ }
            override fun mute(silencio: Boolean) { /* no-op */ }
            override var isLive: Boolean
                get() = false
                set(value) { /* no-op */ }
            override fun isCasting(): Boolean = false

            override fun isFullScreen(): Boolean = fullScreen
            fun setFullScreen(isFullScreen: Boolean) { fullScreen = isFullScreen }

            override fun play(videoInfo: Lode) { /* no-op */ }

            // Reads and writes the object's shared field, so changes made by updateAdMetadata or
            // clearAdMetadata show up here.
            override var adMetadata: AdMetadata?
                get() = _adMetadata
                set(value) { _adMetadata = value }
        }

        val adPlayer: VideoPlayer = NoOpMediastreamAdPlayer

        /**
         * Actualiza el metadata de anuncios.
         *
         * @param id ID del anuncio
         * @param title Título del anuncio
         * @param description Descripción del anuncio
         * @param adType Tipo de anuncio
         * @param error Mensaje de error (no se guarda)
         */
        fun updateAdMetadata(
            id: String? = null,
            title: String? = null,
            description: String? = null,
            adType: Int = 0,
            error: String? = null
        ) {
            // A null field, which the adMetadata setter allows, is replaced by a fresh AdMetadata
            // before updating.
            val current = _adMetadata ?: AdMetadata()
            id?.let { current.id = it }
            title?.let { current.title = it }
            description?.let { current.description = it }
            // Unlike the other fields, type is always overwritten, so a call that omits adType
            // sets it back to 0.
            current.type = adType
            _adMetadata = current
        }

        /**
         * Limpia el metadata de anuncios.
         */
        fun clearAdMetadata() {
            val reset = AdMetadata().apply { type = 0 }
            _adMetadata = reset
        }
    }

    var isEnded = false
    private var progressIndex = 0
    /**
     * (25..99 step 25) yields [25, 50, 75]; the bound 99 keeps 100 out of the list.
     */
    private var progressValues = (25..99 step 25).toList()
    var isFirstEvent = true

    fun resetValues() {
        progressValues = (25..99 step 25).toList()
        progressIndex = 0
        isFirstEvent = true
        isEnded = false
    }

    override fun onPlay() {
        sendEvent(PlayerEvent.PLAYED)
    }

    override fun onPause() {
        sendEvent(PlayerEvent.PAUSED)
    }

    override fun onReady() {
        // Only the first onReady after construction or resetValues sends READY.
        if (isFirstEvent){
            sendEvent(PlayerEvent.READY)
            isFirstEvent = false
        }
    }

    override fun onEnd() {
        // COMPLETED is sent once until resetValues clears isEnded.
        if (!isEnded){
            sendEvent(PlayerEvent.COMPLETED)
            isEnded = true
        }
    }

    override fun onError(error: String) {
        sendEvent(PlayerEvent.ERROR)
    }

    override fun onFullscreen(enteredForPip: Boolean) {
        // The event goes out before the player switches mode.
        sendEvent(PlayerEvent.ENTER_FULL_SCREEN_REQUESTED)
        player.enterFullscreen()
    }

    override fun offFullscreen() {
        sendEvent(PlayerEvent.EXIT_FULL_SCREEN_REQUESTED)
        player.exitFullscreen()
    }

    override fun onAdErrorEvent(error: AdError) {
        // The message is passed on but not stored, so this only resets type to 0 and keeps id,
        // title and description.
        AdPlayer.updateAdMetadata(error = error.message)
        onAdError()
    }

    /**
     * COMPLETED and SKIPPED both end the ad; event types not listed are ignored.
     */
    override fun onAdEvents(type: AdEvent.AdEventType) {
        when (type){
            AdEvent.AdEventType.LOADED -> onAdLoaded()
            AdEvent.AdEventType.STARTED -> onAdPlay()
            AdEvent.AdEventType.PAUSED -> onAdPause()
            AdEvent.AdEventType.RESUMED -> onAdResume()
            AdEvent.AdEventType.COMPLETED,
            AdEvent.AdEventType.SKIPPED -> onAdEnded()
            else -> {}
        }
    }

    fun onAdPlay() {
        sendEvent(PlayerEvent.PLAYED, AdPlayer.adPlayer)
    }

    fun onAdPause() {
        sendEvent(PlayerEvent.PAUSED, AdPlayer.adPlayer)
    }

    fun onAdBuffering(){
    }

    fun onAdLoaded() {
        sendEvent(PlayerEvent.READY, AdPlayer.adPlayer)
    }

    /**
     * A resume is reported as PLAYED, the same as a start.
     */
    fun onAdResume() {
        sendEvent(PlayerEvent.PLAYED, AdPlayer.adPlayer)
    }

    fun onAdEnded() {
        sendEvent(PlayerEvent.COMPLETED, AdPlayer.adPlayer)
    }

    fun onAdError() {
        sendEvent(PlayerEvent.ERROR, AdPlayer.adPlayer)
    }

    /**
     * The empty overrides from here down send no event; only onPlaybackErrors does anything, and
     * it just logs.
     */
    override fun onNewSourceAdded(config: MediastreamPlayerConfig) {
    }

    override fun onPlaybackErrors(error: JSONObject) {
        error.toString().log()
    }

    override fun onLocalSourceAdded() {
    }

    override fun playerViewReady(msplayerView: PlayerView) {
    }

    override fun onConfigChange(config: MediastreamMiniPlayerConfig) {
    }

    override fun onNext() {
    }

    override fun onPrevious() {
    }

    override fun onPlayerClosed() {
    }

    override fun onBuffering() {
    }

    override fun onPlayerReload() {
    }

    override fun onDismissButton() {
    }

    override fun onEmbedErrors(error: JSONObject) {
    }

    override fun onLiveAudioCurrentSongChanged(data: JSONObject) {
    }

    override fun onCastSessionStarting() {
    }

    override fun onCastSessionStarted() {
    }

    override fun onCastSessionStartFailed() {
    }

    override fun onCastSessionResuming() {
    }

    override fun onCastSessionResumed() {
    }

    override fun onCastSessionResumeFailed() {
    }

    override fun onCastSessionEnding() {
    }

    override fun onCastSessionEnded() {
    }

    override fun onCastAvailable(state: Boolean?) {
    }

    // Devuelve el siguiente hito de progreso alcanzado, o null si no hay ninguno nuevo
    private fun sendProgress(): Map<String, Any>? {
        // Uses a strict comparison on the main player's figures even during ads: with length
        // 200000, position 50000 gives 25, not above 25, so the milestone waits until the percent
        // reaches 26.
        return if (progressIndex < progressValues.size && getPercent(player.getLenght(), player.getPosition()) > progressValues[progressIndex]) {
            val map = mapOf(PROGRESS_UPDATE_MAP_KEY to progressValues[progressIndex])
            // Advancing the index means each milestone is returned at most once until resetValues.
            progressIndex++
            map
        } else {
            null
        }
    }

    fun sendEvent(event: PlayerEvent, videoPlayer: VideoPlayer? = null, param: Map<String, Any> = emptyMap()) {
        val targetPlayer = videoPlayer ?: player
        // The milestone is consumed even for live content, where nothing is sent for it.
        val progressMap = sendProgress()
        if (progressMap != null && player.videoType != VideoPlayer.VideoType.Live) {
            // This recursive call checks the next milestone too, so a jump to 80 percent sends
            // POSITION_UPDATED for 75, then 50, then 25, and only then the original event.
            sendEvent(PlayerEvent.POSITION_UPDATED, player, progressMap)
        }

        // The listeners always come from the main player, while the player reported to them is the
        // ad player when one was passed.
        for (videoCallBack in player.videoCallBacks) {
            videoCallBack.onEvent(targetPlayer, event, param)
        }
    }
}
