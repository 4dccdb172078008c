package com.lannolor.aztecavideo

import com.lannolor.aztecavideo.model.AdMetadata

interface VideoPlayer : BasicPlayer {
    val videoType: VideoType
    fun getLenght(): Long
    val playerName: String
    var videoCallBacks: MutableList<PlayerEvents>

    /**
     * Indica si hay un anuncio reproduciéndose en este momento.
     * Los players con publicidad (Google IMA, VAST) deben sobreescribir esto
     * para indicar cuándo el anuncio está activo.
     */
    fun isAdPlaying(): Boolean

    /**
     * This default always returns false and does not consult isAdPlaying, which every
     * implementation must supply itself.
     */
    fun isAdPlayingFunc(): Boolean {
        AzLog.d("VideoPlayer", "Checking if ad is playing")
        return false
    }

    /**
     * Prepara el reproductor (buffering) sin iniciar la reproducción.
     */
    fun prepare() {
        // Both default prepare methods only log. A player that really buffers ahead must override
        // them.
        AzLog.d("VideoPlayer", "Preparing video player")
    }

    /**
     * Prepara el reproductor (buffering) sin iniciar la reproducción.
     */
    fun prepare(url: String) {
        AzLog.d("VideoPlayer", "Preparing video player with URL: $url")
    }

    var playerType: PlayerType

    /**
     * Metadatos del anuncio asociado al player.
     */
    var adMetadata: AdMetadata?

    enum class PlayerType {
        Ad, Video, Audio, Podcast
    }

    enum class VideoType {
        Vod, Live,Unknown
    }
}
