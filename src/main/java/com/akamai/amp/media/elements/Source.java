package com.akamai.amp.media.elements;

/**
 * One rendition of a media item: its URL and MIME type.
 */
public class Source {

    private final String mSrc;
    private final String mType;

    public Source(String src, String type) {
        mSrc = src;
        mType = type;
    }

    public String getSrc() {
        return mSrc;
    }

    public String getType() {
        return mType;
    }
}
