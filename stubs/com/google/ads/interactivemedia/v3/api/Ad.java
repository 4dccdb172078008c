// Stand-in for the IMA SDK's Ad (com.google.ads.interactivemedia.v3, not served here): the
// members the project reads of an ad.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    String getAdId();

    String getTitle();

    String getDescription();

    String getContentType();

    String getSurveyUrl();

    double getDuration();

    AdPodInfo getAdPodInfo();
}
