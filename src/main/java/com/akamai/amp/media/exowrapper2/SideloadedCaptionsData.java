package com.akamai.amp.media.exowrapper2;

/**
 * A text track loaded beside the stream: its MIME type and URL.
 */
public class SideloadedCaptionsData {

    private final String mMimeType;
    private final String mUrl;

    public SideloadedCaptionsData(String mimeType, String url) {
        mMimeType = mimeType;
        mUrl = url;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getUrl() {
        return mUrl;
    }
}
