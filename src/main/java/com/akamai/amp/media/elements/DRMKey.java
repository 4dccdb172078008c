package com.akamai.amp.media.elements;

import com.akamai.amp.media.exowrapper2.drm.DrmScheme;

/**
 * The licence server of one DRM scheme for a media item.
 */
public class DRMKey {

    private final String mKey;
    private final DrmScheme mScheme;

    public DRMKey(String key, DrmScheme scheme) {
        mKey = key;
        mScheme = scheme;
    }

    public String getKey() {
        return mKey;
    }

    public DrmScheme getDRMScheme() {
        return mScheme;
    }
}
