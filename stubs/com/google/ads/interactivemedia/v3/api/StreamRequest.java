// Stand-in for the IMA SDK's StreamRequest (not served here): a DAI stream to request.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public class StreamRequest {
    private final String mAssetKey;
    private final String mContentSourceId;
    private final String mVideoId;
    private String mManifestSuffix;
    private Map<String, String> mAdTagParameters;

    StreamRequest(String assetKey, String contentSourceId, String videoId) {
        mAssetKey = assetKey;
        mContentSourceId = contentSourceId;
        mVideoId = videoId;
    }

    /**
     * Kept only: no getter gives the suffix or the parameters back, unlike IMA's request.
     */
    public void setManifestSuffix(String manifestSuffix) {
        mManifestSuffix = manifestSuffix;
    }

    public void setAdTagParameters(Map<String, String> adTagParameters) {
        mAdTagParameters = adTagParameters;
    }
}
