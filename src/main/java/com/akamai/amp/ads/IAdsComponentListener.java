package com.akamai.amp.ads;

/**
 * Receives the ad plugin's events; the player implements it to pause and resume its content.
 */
public interface IAdsComponentListener {

    void onListenerRegistered();

    void onAdEvent();

    void onAdsError(String error);

    void onAdsInitialized();

    void onAdsTrackProgress(int quartile);

    void onAdsLoaded(AdsCount adsCount);

    void onAdsStarted(AdsInfo currentAdInfo);

    void onAdsEnded();

    void onAdBreakStarted();

    void onAdBreakEnded();

    void onAllPostrollsEnded();

    void onPauseContentRequested();

    void onResumeContentRequested();

    void onAdsPlayheadUpdate(int adsTimePosition);

    void onAdsTapped();

    void onAdsPaused();

    void onAdsResumed();
}
