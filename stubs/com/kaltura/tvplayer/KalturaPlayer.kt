// Stand-in for Kaltura tvplayer's com.kaltura.tvplayer.KalturaPlayer (not served on Maven Central).
// A plain local player with no media pipeline: play / pause / seek change its state, the position
// runs on the system clock while playing, and each change fires the PlayKit events listeners wait
// for. It is also the PlayKit Player it wraps in the real library.
package com.kaltura.tvplayer

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import com.kaltura.playkit.Player
import com.kaltura.playkit.PlayerEvent
import com.kaltura.playkit.PlayerState
import com.kaltura.playkit.player.PKAspectRatioResizeMode

class KalturaPlayer(context: Context, override val duration: Long = 0) : Player {

    val playerView: View = FrameLayout(context)
    override val view: View get() = playerView

    var volumeLevel: Float = 1F
        private set
    var resizeMode: PKAspectRatioResizeMode = PKAspectRatioResizeMode.fit
        private set
    var state: PlayerState = PlayerState.IDLE
        private set

    override var isPlaying: Boolean = false
        private set

    private var position = 0L
    private var playingSince = 0L
    private val listeners = mutableListOf<Triple<Any, Class<*>, (PlayerEvent) -> Unit>>()

    override val currentPosition: Long
        get() = if (isPlaying) position + SystemClock.elapsedRealtime() - playingSince else position

    override fun play() {
        if (isPlaying) return
        fire(PlayerEvent.Play())
        if (state != PlayerState.READY) {
            val old = state
            state = PlayerState.READY
            fire(PlayerEvent.StateChanged(PlayerState.READY, old))
        }
        playingSince = SystemClock.elapsedRealtime()
        isPlaying = true
        fire(PlayerEvent.Playing())
    }

    override fun pause() {
        if (!isPlaying) return
        position = currentPosition
        isPlaying = false
        fire(PlayerEvent.Pause())
    }

    override fun seekTo(position: Long) {
        this.position = position
        playingSince = SystemClock.elapsedRealtime()
        fire(PlayerEvent.Seeked())
    }

    override fun setVolume(volume: Float) {
        volumeLevel = volume
    }

    override fun updateSurfaceAspectRatioResizeMode(resizeMode: PKAspectRatioResizeMode) {
        this.resizeMode = resizeMode
    }

    @Suppress("UNCHECKED_CAST")
    override fun <E : PlayerEvent> addListener(groupId: Any, type: Class<E>, listener: (E) -> Unit) {
        listeners.add(Triple(groupId, type, listener as (PlayerEvent) -> Unit))
    }

    override fun removeListeners(groupId: Any) {
        listeners.removeAll { it.first === groupId }
    }

    private fun fire(event: PlayerEvent) {
        listeners.filter { it.second.isInstance(event) }.forEach { it.third(event) }
    }
}
