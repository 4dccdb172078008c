package com.valnolio.inthegametv.integration

import android.view.View

import java.lang.ref.WeakReference

/**
 * Links a host player of type T to the overlay: subclasses report the player's events to the
 * delegate and let the overlay drive playback, volume and the video fit mode.
 */
abstract class ITGBasePlayerAdapter<T>(val delegate: WeakReference<ITGBasePlayerAdapterDelegate>) {

    interface ITGBasePlayerAdapterDelegate {
        fun onControlsVisibilityChanged(visible: Boolean)
        fun videoPlaying(timeMs: Long, isAd: Boolean)
        fun videoPaused(timeMs: Long, isAd: Boolean, playWhenReady: Boolean)
        fun videoSought(timeMs: Long, isAd: Boolean)
    }

    private var player: T? = null

    fun getPlayer(): T? = player

    fun setPlayer(player: T?) {
        this.player = player
    }

    /** Called by the host once its player exists; subclasses start listening to it here. */
    open fun onPlayerReady(player: T) {
        setPlayer(player)
    }

    /** Called when the host's player goes away; subclasses stop listening here. */
    open fun onPlayerReleased() {
    }

    open fun release() {
        if (getPlayer() != null) onPlayerReleased()
        setPlayer(null)
    }

    abstract fun getVideoView(): View?
    abstract fun getCurrentTime(): Long
    abstract fun getDuration(): Long
    abstract fun play()
    abstract fun pause()
    abstract fun isPlaying(): Boolean
    abstract fun isPlayWhenReady(): Boolean
    abstract fun seekTo(timeMs: Long)
    abstract fun setVolume(volumeLevel: Float)
    abstract fun getVolumeLevel(): Float
    abstract fun isControllerFullyVisible(): Boolean
    abstract fun restoreVideoFitMode()
    abstract fun setVideoFitMode(fit: Boolean)
}
