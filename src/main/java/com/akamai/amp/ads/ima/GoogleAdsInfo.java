package com.akamai.amp.ads.ima;

import com.akamai.amp.ads.AdsInfo;
import com.akamai.amp.config.data.IMAData;
import com.google.ads.interactivemedia.v3.api.Ad;

/**
 * Information of an IMA ad, with the IMA settings it was requested under.
 */
public class GoogleAdsInfo extends AdsInfo {

    private final IMAData mImaData;
    private final Ad mAd;

    public GoogleAdsInfo(IMAData imaData, Ad ad) {
        mImaData = imaData;
        mAd = ad;
    }

    public IMAData getImaData() {
        return mImaData;
    }

    public Ad getAd() {
        return mAd;
    }
}
