// Stand-in for the IMA SDK's CompanionAdSlot (not served here): a place and size for a
// companion ad.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class CompanionAdSlot {
    private ViewGroup mContainer;
    private int mWidth;
    private int mHeight;

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
