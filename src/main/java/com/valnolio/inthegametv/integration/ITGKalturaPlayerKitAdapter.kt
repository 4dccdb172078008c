/*
 * Adapts a Kaltura playkit Player to the ITGBasePlayerAdapter contract. Each command and query
 * goes straight to the player from getPlayer(), returning 0 or false while none is set.
 * onPlayerReady registers listeners for state, play, playing, pause and seeked events. These
 * listeners update the playWhenReady flag and report positions to the weakly held delegate.
 * onPlayerReleased detaches them before clearing the player, so readiness and release calls come
 * in pairs.
 */
package com.valnolio.inthegametv.integration

import android.view.View

import com.kaltura.playkit.Player
import com.kaltura.playkit.PlayerEvent
import com.kaltura.playkit.PlayerState
import com.kaltura.playkit.player.PKAspectRatioResizeMode
import com.valnolio.inthegametv.utils.Logger

import java.lang.ref.WeakReference

class ITGKalturaPlayerKitAdapter(delegate: WeakReference<ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate> = WeakReference(null)) :
    ITGBasePlayerAdapter<Player>(delegate) {

    /**
     * Begins true; play and playing events set it true and pause sets it false, and a non-ready
     * state is reported as a pause only while it is true.
     */
    private var playWhenReady: Boolean = true

    companion object {
        private const val CLASS_NAME = "com.valnolio.inthegametv.integration.ITGKalturaPlayerKitAdapter"
    }

    override fun getVideoView(): View? {
        return getPlayer()?.view
    }

    override fun getCurrentTime(): Long {
        return getPlayer()?.currentPosition ?: 0
    }

    override fun getDuration(): Long {
        return getPlayer()?.duration ?: 0
    }

    override fun play() {
        getPlayer()?.play()
    }

    override fun pause() {
        getPlayer()?.pause()
    }

    override fun isPlaying(): Boolean {
        return (getPlayer()?.isPlaying == true)
    }

    override fun isPlayWhenReady(): Boolean {
        return playWhenReady
    }

    override fun seekTo(timeMs: Long) {
        getPlayer()?.seekTo(timeMs)
    }

    override fun setVolume(volumeLevel: Float) {
        getPlayer()?.setVolume(volumeLevel)
    }

    override fun getVolumeLevel(): Float {
        return 1F
    }

    /**
     * This adapter has no controller view to query, so it always reports false.
     */
    override fun isControllerFullyVisible(): Boolean {
        return false
    }

    /**
     * The previous mode isn't stored, so restoring always sets fit regardless of what was shown
     * before.
     */
    override fun restoreVideoFitMode() {
        getPlayer()?.updateSurfaceAspectRatioResizeMode(PKAspectRatioResizeMode.fit)
    }

    override fun setVideoFitMode(fit: Boolean) {
        getPlayer()?.updateSurfaceAspectRatioResizeMode(if (fit) PKAspectRatioResizeMode.fit else PKAspectRatioResizeMode.fill)
    }

    override fun onPlayerReady(player: Player) {
        super.onPlayerReady(player)

        // Registering with this adapter as the group lets removeListeners(this) detach every
        // listener at once.
        player.addListener(this, PlayerEvent.stateChanged) {
            Logger.d(
                javaClass.simpleName,
                "stateChanged newState ${it.newState} isPlaying ${player.isPlaying} playWhenReady=${playWhenReady}"
            )

            // Example: a BUFFERING state while playWhenReady is true calls videoPaused(position,
            // false, true), but after a pause event the same state sends nothing. READY reports
            // playing only when the player really is playing.
            if (it.newState == PlayerState.READY && player.isPlaying) {
                delegate.get()?.videoPlaying(player.currentPosition, false)

            } else if (it.newState != PlayerState.READY && playWhenReady) {
                delegate.get()
                    ?.videoPaused(player.currentPosition, false, playWhenReady)
            }

        }

        player.addListener(this, PlayerEvent.play) {
            Logger.d(javaClass.simpleName, "play playWhenReady=${playWhenReady}")
            // Only intent is recorded here; the later playing event is what notifies the delegate.
            playWhenReady = true
        }

        player.addListener(this, PlayerEvent.playing) {
            Logger.d(javaClass.simpleName, "playing playWhenReady=${playWhenReady}")
            playWhenReady = true

            delegate.get()?.videoPlaying(player.currentPosition, false)
        }

        player.addListener(this, PlayerEvent.pause) {
            Logger.d(javaClass.simpleName, "pause playWhenReady=${playWhenReady}")
            // The flag is cleared before notifying, so videoPaused gets false as its third
            // argument.
            playWhenReady = false

            delegate.get()?.videoPaused(player.currentPosition, false, playWhenReady)
        }

        player.addListener(this, PlayerEvent.seeked) {
            Logger.d(javaClass.simpleName, "seeked playWhenReady=${playWhenReady}")

            delegate.get()?.videoSought(player.currentPosition, false)
        }
    }

    override fun onPlayerReleased() {
        // Listener removal must come while getPlayer() still returns the player; setPlayer(null)
        // is left for last.
        getPlayer()?.removeListeners(this)

        super.onPlayerReleased()

        setPlayer(null)
    }
}
