// Stand-in for the IMA SDK's AdPodInfo (not served here): where an ad sits in its break.
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {
    /** 1-based position of the ad in its break. */
    int getAdPosition();

    int getTotalAds();

    /** 0 for a preroll, -1 for a postroll, the midroll's number otherwise. */
    int getPodIndex();

    double getMaxDuration();
}
