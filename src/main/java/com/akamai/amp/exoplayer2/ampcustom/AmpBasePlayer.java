package com.akamai.amp.exoplayer2.ampcustom;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * The ExoPlayer instance behind the Exo engine, for apps that drive it directly.
 */
public class AmpBasePlayer {

    private final ExoPlayer mPlayer;

    public AmpBasePlayer(ExoPlayer player) {
        mPlayer = player;
    }

    public ExoPlayer getExoPlayer() {
        return mPlayer;
    }
}
