/*
 * Holds an immutable speed and pitch pair; for speed 1.5 and pitch 1, toString gives
 * "PlaybackParameters[speed=1.5, pitch=1.0]".
 */
package com.akamai.amp.exoplayer2;

/**
 * Playback speed and pitch.
 */
public class PlaybackParameters {

    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }

    @Override
    public String toString() {
        return "PlaybackParameters[speed=" + speed + ", pitch=" + pitch + "]";
    }
}
