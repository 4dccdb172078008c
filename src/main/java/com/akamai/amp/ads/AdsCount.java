package com.akamai.amp.ads;

/**
 * How many ads of each position a response announced; UNKNOWN when the ad server did not say.
 */
public class AdsCount {

    public static final AdsCount UNKNOWN = new AdsCount(-1);

    private final int mPostrolls;

    private AdsCount(int postrolls) {
        mPostrolls = postrolls;
    }

    public boolean hasPostrolls() {
        return mPostrolls > 0;
    }
}
