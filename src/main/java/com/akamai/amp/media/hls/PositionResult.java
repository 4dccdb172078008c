package com.akamai.amp.media.hls;

import java.util.Date;

/**
 * Playing position: seconds from the start of the playlist window, and the wall-clock date of
 * that point when the playlist gives one.
 */
public class PositionResult {
    private final int mPositionInDVR;
    private final Date mDate;

    public PositionResult(int positionInDVR, Date date) {
        mPositionInDVR = positionInDVR;
        mDate = date;
    }

    public int getPositionInDVR() {
        return mPositionInDVR;
    }

    public Date getPositionAsDate() {
        return mDate;
    }
}
