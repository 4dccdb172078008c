package com.akamai.amp.exoplayer2.trackselection;

/**
 * The tracks ExoPlayer selected, as handed to the event listener.
 */
public class TrackSelectionArray {

    public final int length;

    public TrackSelectionArray(int length) {
        this.length = length;
    }
}
