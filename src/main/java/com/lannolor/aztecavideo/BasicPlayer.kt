/*
 * Shared player contract: start playback from a URL or a Lode, control it (resume, pause, seek,
 * stop, mute, destroy) and query state such as playing, prepared, casting or fullscreen.
 */
package com.lannolor.aztecavideo

import com.lannolor.common.Lode

interface BasicPlayer {
    fun getPosition(): Long
    var url: String
    var volume: Float
    var isLive: Boolean
    var playbackSpeed: Float
    var posterUrl: String

    fun isPlaying(): Boolean

    fun isPrepared(): Boolean
    fun isCasting(): Boolean
    fun isFullScreen(): Boolean

    fun play(videoInfo: Lode)

    fun play(url: String)

    fun resume()

    fun pause()

    fun seekTo(positionMs: Long)

    fun destroy()

    fun stop()

    fun mute(silencio: Boolean)

}
