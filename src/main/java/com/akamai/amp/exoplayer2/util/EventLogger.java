/*
 * Maps each Player state constant to a one-letter tag (B, E, I, R) for short log lines; any other
 * value, including an unknown state code, gives "?".
 */
package com.akamai.amp.exoplayer2.util;

import com.akamai.amp.exoplayer2.Player;

/**
 * Names of player states for logs.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static String getStateString(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                return "B";
            case Player.STATE_ENDED:
                return "E";
            case Player.STATE_IDLE:
                return "I";
            case Player.STATE_READY:
                return "R";
            default:
                return "?";
        }
    }
}
