// Stand-in for the IMA SDK's BaseDisplayContainer (not served here): the view ads are shown in.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class BaseDisplayContainer {
    private final ViewGroup mAdContainer;

    BaseDisplayContainer(ViewGroup adContainer) {
        mAdContainer = adContainer;
    }

    public ViewGroup getAdContainer() {
        return mAdContainer;
    }
}
