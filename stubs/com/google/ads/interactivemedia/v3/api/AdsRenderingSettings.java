// Stand-in for the IMA SDK's AdsRenderingSettings (not served here): how ads are to be rendered,
// kept as set.
package com.google.ads.interactivemedia.v3.api;

import java.util.List;
import java.util.Set;

public class AdsRenderingSettings {
    private List<String> mMimeTypes;
    private int mLoadVideoTimeout = -1;
    private int mBitrateKbps = -1;
    private boolean mEnablePreloading;
    private Set<UiElement> mUiElements;

    public void setMimeTypes(List<String> mimeTypes) {
        mMimeTypes = mimeTypes;
    }

    public void setLoadVideoTimeout(int loadVideoTimeout) {
        mLoadVideoTimeout = loadVideoTimeout;
    }

    public void setBitrateKbps(int bitrateKbps) {
        mBitrateKbps = bitrateKbps;
    }

    public void setEnablePreloading(boolean enablePreloading) {
        mEnablePreloading = enablePreloading;
    }

    public void setUiElements(Set<UiElement> uiElements) {
        mUiElements = uiElements;
    }
}
