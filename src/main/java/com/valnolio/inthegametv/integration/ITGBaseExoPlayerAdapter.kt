/*
 * Bridges an ExoPlayer 2 player to the base adapter: it listens to the player once it is ready and
 * reports play, pause and seeks to the weakly held delegate. Controls and queries go to the
 * current player. With no player they do nothing or return 0, false, or full volume.
 */
package com.valnolio.inthegametv.integration

import com.google.android.exoplayer2.Player

import java.lang.ref.WeakReference

/**
 * Adapter base for an ExoPlayer 2 Player: playing / paused changes and seeks go to the delegate.
 */
abstract class ITGBaseExoPlayerAdapter(delegate: WeakReference<ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate>) :
    ITGBasePlayerAdapter<Player>(delegate), Player.Listener {

    override fun onPlayerReady(player: Player) {
        super.onPlayerReady(player)
        player.addListener(this)
    }

    override fun onPlayerReleased() {
        getPlayer()?.removeListener(this)
        super.onPlayerReleased()
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        val player = getPlayer() ?: return
        // A pause also passes playWhenReady, which stays true when playback stops without a pause
        // request, for example while buffering.
        if (isPlaying) {
            delegate.get()?.videoPlaying(player.currentPosition, player.isPlayingAd)
        } else {
            delegate.get()?.videoPaused(player.currentPosition, player.isPlayingAd, player.playWhenReady)
        }
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        val player = getPlayer() ?: return
        // Only seeks are reported; other position jumps, such as automatic transitions, are
        // ignored.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            delegate.get()?.videoSought(newPosition.positionMs, player.isPlayingAd)
        }
    }

    override fun getCurrentTime(): Long = getPlayer()?.currentPosition ?: 0

    /**
     * Passes through ExoPlayer's C.TIME_UNSET when the duration is not yet known.
     */
    override fun getDuration(): Long = getPlayer()?.duration ?: 0

    override fun play() {
        getPlayer()?.play()
    }

    override fun pause() {
        getPlayer()?.pause()
    }

    override fun isPlaying(): Boolean = getPlayer()?.isPlaying == true

    override fun isPlayWhenReady(): Boolean = getPlayer()?.playWhenReady == true

    override fun seekTo(timeMs: Long) {
        getPlayer()?.seekTo(timeMs)
    }

    override fun setVolume(volumeLevel: Float) {
        getPlayer()?.volume = volumeLevel
    }

    override fun getVolumeLevel(): Float = getPlayer()?.volume ?: 1F
}
