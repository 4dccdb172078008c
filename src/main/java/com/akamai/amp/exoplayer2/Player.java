/*
 * Mirrors ExoPlayer's four playback state constants and declares a listener whose every callback
 * defaults to doing nothing, so an implementer overrides only the events it needs. Errors,
 * timelines and track lists arrive as this API's own types, such as ExoPlaybackException and
 * Timeline.
 */
package com.akamai.amp.exoplayer2;

/**
 * The player states and the event listener of the player API the library was written against;
 * the wrapper feeds it from ExoPlayer's own listener.
 */
public interface Player {

    int STATE_IDLE = com.google.android.exoplayer2.Player.STATE_IDLE;
    int STATE_BUFFERING = com.google.android.exoplayer2.Player.STATE_BUFFERING;
    int STATE_READY = com.google.android.exoplayer2.Player.STATE_READY;
    int STATE_ENDED = com.google.android.exoplayer2.Player.STATE_ENDED;

    interface EventListener {

        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onTracksChanged(com.akamai.amp.exoplayer2.source.TrackGroupArray trackGroups,
                                     com.akamai.amp.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        /**
         * playbackState is one of the STATE_ constants above; they hold ExoPlayer's own values, so
         * an ExoPlayer state can be passed on unchanged.
         */
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onSeekProcessed() {
        }
    }
}
