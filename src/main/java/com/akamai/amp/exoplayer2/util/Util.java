package com.akamai.amp.exoplayer2.util;

import android.os.Looper;

/**
 * Player utilities.
 */
public final class Util {

    private Util() {
    }

    /** The looper of the calling thread, or the main looper when it has none. */
    public static Looper getLooper() {
        return com.google.android.exoplayer2.util.Util.getCurrentOrMainLooper();
    }
}
