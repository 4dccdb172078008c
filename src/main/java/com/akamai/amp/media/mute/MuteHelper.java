package com.akamai.amp.media.mute;

import android.media.MediaPlayer;

/**
 * Keeps the mute state shared by every player of the process and applies it to a player.
 */
public class MuteHelper {

    public static final float DUCK_VOLUME = 0.2f;

    private static boolean sMuted = false;

    public static boolean isMuted() {
        return sMuted;
    }

    public static void mute(IMuteable muteable) {
        sMuted = true;
        if (muteable != null) {
            muteable.setVolume(0f);
        }
    }

    public static void unmute(IMuteable muteable) {
        sMuted = false;
        if (muteable != null) {
            muteable.setVolume(1f);
        }
    }

    public static void mute(MediaPlayer player) {
        sMuted = true;
        if (player != null) {
            player.setVolume(0f, 0f);
        }
    }

    public static void unmute(MediaPlayer player) {
        sMuted = false;
        if (player != null) {
            player.setVolume(1f, 1f);
        }
    }

    /** A player without its own volume control is muted at 0 and unmuted otherwise. */
    public static void setVolume(IMuteable muteable, float volume) {
        if (volume <= 0f) {
            muteable.mute();
        } else {
            muteable.unmute();
        }
    }

    public static void setMuteState(IMuteable muteable, boolean muted) {
        if (muted) {
            muteable.mute();
        } else {
            muteable.unmute();
        }
    }

    public static void setCurrentMuteState(IMuteable muteable) {
        setMuteState(muteable, sMuted);
    }
}
