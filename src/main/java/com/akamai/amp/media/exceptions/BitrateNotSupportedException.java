package com.akamai.amp.media.exceptions;

/**
 * A bitrate the device can't play: reason 0 for its video profile, 1 for its resolution.
 */
public class BitrateNotSupportedException extends Exception {

    private final int mReason;
    private final int mBitrateIndex;

    public BitrateNotSupportedException(String message, int reason, int bitrateIndex) {
        super(message);
        mReason = reason;
        mBitrateIndex = bitrateIndex;
    }

    public int getReason() {
        return mReason;
    }

    public int getBitrateIndex() {
        return mBitrateIndex;
    }
}
