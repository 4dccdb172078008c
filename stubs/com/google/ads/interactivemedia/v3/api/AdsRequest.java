// Stand-in for the IMA SDK's AdsRequest (not served here): the ad tag to request and its
// settings.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

import java.util.Map;

public class AdsRequest {
    private String mAdTagUrl;
    private String mAdsResponse;
    private Map<String, String> mExtraParameters;
    private float mVastLoadTimeout;
    private ContentProgressProvider mContentProgressProvider;

    public void setAdTagUrl(String adTagUrl) {
        mAdTagUrl = adTagUrl;
    }

    public String getAdTagUrl() {
        return mAdTagUrl;
    }

    /**
     * Always null in this stub, since nothing sets it, unlike IMA, which gives back the response
     * passed to setAdsResponse.
     */
    public String getAdsResponse() {
        return mAdsResponse;
    }

    public Map<String, String> getExtraParameters() {
        return mExtraParameters;
    }

    public void setVastLoadTimeout(float vastLoadTimeout) {
        mVastLoadTimeout = vastLoadTimeout;
    }

    float getVastLoadTimeout() {
        return mVastLoadTimeout;
    }

    public void setContentProgressProvider(ContentProgressProvider contentProgressProvider) {
        mContentProgressProvider = contentProgressProvider;
    }
}
