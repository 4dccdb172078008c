package com.akamai.amp.exoplayer2.source;

/**
 * The track groups of one kind (video, audio, text) that ExoPlayer found in the stream.
 */
public class TrackGroupArray {

    public final int length;

    private final com.google.android.exoplayer2.source.TrackGroup[] mGroups;

    public TrackGroupArray(com.google.android.exoplayer2.source.TrackGroup... groups) {
        mGroups = groups;
        length = groups.length;
    }

    public com.google.android.exoplayer2.source.TrackGroup get(int index) {
        return mGroups[index];
    }
}
