/*
 * Declares what a client-side IMA ads manager exposes: request settings applied before ads load,
 * the latest ad and its playing state, and preloading switches.
 */
package com.akamai.amp.ads.ima;

import com.akamai.amp.ads.ima.ImaSDK.CompanionAd;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

import java.util.ArrayList;
import java.util.Map;

/**
 * Client-side IMA ads: the request's parameters and the ads' rendering.
 */
public interface AmpIMAManager {

    /**
     * The IMA SDK reads the content's progress through this provider to time its ad breaks.
     */
    ContentProgressProvider getContentProgressProvider();

    void setAdTagParameters(Map<String, String> parameters);

    /**
     * Returns the parameters set through setAdTagParameters.
     */
    Map<String, String> getAdTagParemeters();

    Ad getLatestAd();

    boolean isAdPlaying();

    boolean isAdStarted();

    String[] getAdsMimeType();

    void setAdsMimeType(String[] mimeType);

    void setBitrateKbps(int bitrate);

    void setLoadVideoTimeout(int videoTimeout);

    boolean isAdsCountdownEnabled();

    boolean isAdPreloadingEnabled();

    void enableAdPreloading();

    void disableAdPreloading();

    /**
     * Companion slots are described by CompanionAd, each a container with its size.
     */
    void setCompanionAds(ArrayList<CompanionAd> companionAds);

    void setVastTimeout(int vastTimeout);
}
