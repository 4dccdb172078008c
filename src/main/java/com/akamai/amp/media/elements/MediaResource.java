package com.akamai.amp.media.elements;

/**
 * A media item to play: its URL, the URL a redirect led to, and its MIME type.
 */
public class MediaResource {

    private String mResourceUrl;
    private String mRedirectedUrl;
    private String mMimeType;

    public MediaResource(String resourceUrl) {
        mResourceUrl = resourceUrl;
    }

    /** The URL to open: the redirect target once one is known. */
    public String getResourceUrl() {
        return mRedirectedUrl != null ? mRedirectedUrl : mResourceUrl;
    }

    public void setRedirectedUrl(String redirectedUrl) {
        mRedirectedUrl = redirectedUrl;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }
}
