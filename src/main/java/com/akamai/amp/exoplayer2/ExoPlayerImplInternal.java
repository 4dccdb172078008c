package com.akamai.amp.exoplayer2;

/**
 * Internal playback state shared with the engine: rebuffering is true while the player buffers
 * again after it had been ready, and false once it is ready.
 */
public final class ExoPlayerImplInternal {

    public static volatile boolean rebuffering;

    private ExoPlayerImplInternal() {
    }
}
