package com.akamai.amp.exoplayer2;

/**
 * Constants of the player API.
 */
public final class C {

    public static final long TIME_UNSET = com.google.android.exoplayer2.C.TIME_UNSET;

    private C() {
    }
}
