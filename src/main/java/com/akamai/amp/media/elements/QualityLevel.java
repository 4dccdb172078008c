package com.akamai.amp.media.elements;

/**
 * One selectable video quality of the stream.
 */
public class QualityLevel {

    private final int mBitrate;
    private final int mWidth;
    private final int mHeight;

    public QualityLevel(int bitrate, int width, int height) {
        mBitrate = bitrate;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight + " @ " + mBitrate + " bps";
    }
}
