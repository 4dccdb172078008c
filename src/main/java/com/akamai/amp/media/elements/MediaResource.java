package com.akamai.amp.media.elements;

import com.akamai.amp.media.exowrapper2.drm.DrmScheme;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A media item to play: its URL and the URL a redirect led to, its MIME type or extension, the
 * feed's title, poster, duration and metadata, and the DRM keys with the scheme chosen.
 */
public class MediaResource {

    private String mUrl;
    private String mRedirectedUrl;
    private String mMimeType;
    private String mExtension;
    private String mTitle;
    private String mPoster;
    private int mDuration = -1;
    private JSONObject mMetadata;
    private String mVideoContentType;
    private List<DRMKey> mDrmKeys = new ArrayList<DRMKey>();
    private DrmScheme mSelectedScheme;

    public MediaResource() {
    }

    public MediaResource(String url, String mimeType) {
        mUrl = url;
        mMimeType = mimeType;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /** The URL to open: the redirect target once one is known. */
    public String getResourceUrl() {
        return mRedirectedUrl != null ? mRedirectedUrl : mUrl;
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

    public String getExtension() {
        return mExtension;
    }

    public void setExtension(String extension) {
        mExtension = extension;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getPoster() {
        return mPoster;
    }

    public void setPoster(String poster) {
        mPoster = poster;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public boolean isDurationSet() {
        return mDuration > 0;
    }

    public JSONObject getMetadata() {
        return mMetadata;
    }

    public void setMetadata(JSONObject metadata) {
        mMetadata = metadata;
    }

    /** "LIVE" or "VOD" once known, else null. */
    public String getVideoContentType() {
        return mVideoContentType;
    }

    public void setVideoContentType(String videoContentType) {
        mVideoContentType = videoContentType;
    }

    public List<DRMKey> getDRMKeys() {
        return mDrmKeys;
    }

    public void setDRMKeys(List<DRMKey> drmKeys) {
        mDrmKeys = drmKeys != null ? drmKeys : new ArrayList<DRMKey>();
    }

    public void setDRMKey(DRMKey drmKey) {
        mDrmKeys = new ArrayList<DRMKey>();
        mDrmKeys.add(drmKey);
    }

    public DrmScheme getSelectedScheme() {
        return mSelectedScheme;
    }

    public void setSelectedScheme(DrmScheme selectedScheme) {
        mSelectedScheme = selectedScheme;
    }

    /** The licence server of the chosen scheme, or null. */
    public String getDRMLicenseUrl() {
        for (DRMKey key : mDrmKeys) {
            if (key.getDRMScheme() == mSelectedScheme) {
                return key.getKey();
            }
        }
        return null;
    }
}
