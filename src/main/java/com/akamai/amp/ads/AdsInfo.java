/*
 * Holds the data describing one ad (id, name, length, place in its break, and pre/mid/post-roll
 * position), with defaults that apply until callers set the public fields. Each position query
 * reads adPosition and logs its result through LogManager. isLastPostroll builds on two other
 * queries, so it writes three log lines. toString uses the runtime subclass name.
 */
package com.akamai.amp.ads;

import com.akamai.amp.utils.LogManager;

public abstract class AdsInfo {

    private static final String TAG = AdsInfo.class.getSimpleName();

    private static final String UNKNOWN_STRING = "-UNKNOWN-";


    public String adId = UNKNOWN_STRING;

    public String name = UNKNOWN_STRING;

    public int lengthInSeconds = 0;

    public double positionInStream = 1;

    public int adBreakTotal = 1;

    public int positionInAdBreak = 1;

    public AdPosition adPosition = AdPosition.PREROLL;

    public double adPodMaxDuration = -1;

    @Override
    public String toString() {
        // getString adds a trailing space to each non-null part, and a null field becomes an empty
        // string.
        return getString(adId) + " " + this.getClass().getSimpleName()
                + " " + getString(lengthInSeconds) + "seconds, "
                + getString(adPosition) + getString(positionInAdBreak) + "/ "
                + getString(adBreakTotal);
    }

    private String getString(Object obj) {
        if (obj == null)
            return "";
        else
            return obj.toString() + " ";
    }

    public boolean isPreroll() {
        // Requires adPosition to be non-null, or this throws a NullPointerException.
        boolean res = adPosition.isPreroll();
        LogManager.log(TAG, "isPreroll " + res);
        return res;
    }

    public boolean isMidroll() {
        boolean res = adPosition.isMidroll();
        LogManager.log(TAG, "isMidroll " + res);
        return res;
    }

    public boolean isPostroll() {
        boolean res = adPosition.isPostroll();
        LogManager.log(TAG, "isPostroll " + res);
        return res;
    }


    public boolean isLastInAdBreak() {
        // With the default values of 1 and 1, this is true, so an ad without break data counts as
        // the last one in its break.
        boolean res = (adBreakTotal == positionInAdBreak);
        LogManager.log(TAG, "isLastInAdBreak " + res);
        return res;
    }

    public boolean isLastPostroll() {
        boolean res = (isPostroll() && isLastInAdBreak());
        LogManager.log(TAG, "isLastPostroll " + res);
        return res;
    }

    public String getPosition() {
        return adPosition.toString();
    }
}
