package com.akamai.amp.config.data;

import org.json.JSONObject;

/**
 * The IMA settings of a configuration: the ad tag to request and whether ads are on.
 */
public class IMAData {

    private String mAdTagUrl;
    private boolean mAdsEnabled;

    public IMAData() {
    }

    /** From the "ima" object of a configuration: {"adTagUrl": "...", "enabled": true}. */
    public IMAData(JSONObject ima) {
        mAdTagUrl = ima.optString("adTagUrl", null);
        mAdsEnabled = ima.optBoolean("enabled", mAdTagUrl != null);
    }

    public String getAdTagUrl() {
        return mAdTagUrl;
    }

    public boolean getAdsEnabled() {
        return mAdsEnabled;
    }
}
