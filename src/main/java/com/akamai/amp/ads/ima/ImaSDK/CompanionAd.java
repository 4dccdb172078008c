package com.akamai.amp.ads.ima.ImaSDK;

import android.view.ViewGroup;

/**
 * A slot of the app's layout where a companion ad of the given size is shown.
 */
public class CompanionAd {

    private final ViewGroup mContainer;
    private final int mWidth;
    private final int mHeight;

    public CompanionAd(ViewGroup container, int width, int height) {
        mContainer = container;
        mWidth = width;
        mHeight = height;
    }

    public ViewGroup getCompanionContainer() {
        return mContainer;
    }

    public int getCompanionWidth() {
        return mWidth;
    }

    public int getCompanionHeight() {
        return mHeight;
    }
}
