package com.akamai.amp.media.elements;

import java.util.List;

/**
 * A media item as a configuration describes it.
 */
public class Media {

    private final String mTitle;
    private final String mPoster;
    private final int mDuration;
    private final String mMetadata;
    private final List<Source> mSource;
    private final List<DRMKey> mDrmKeys;

    public Media(String title, String poster, int duration, String metadata, List<Source> source, List<DRMKey> drmKeys) {
        mTitle = title;
        mPoster = poster;
        mDuration = duration;
        mMetadata = metadata;
        mSource = source;
        mDrmKeys = drmKeys;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPoster() {
        return mPoster;
    }

    public int getDuration() {
        return mDuration;
    }

    /** The metadata as JSON text, or null. */
    public String getMetadata() {
        return mMetadata;
    }

    /** The renditions, or null when the item names none. */
    public List<Source> getSource() {
        return mSource;
    }

    public List<DRMKey> getDrmKeys() {
        return mDrmKeys;
    }
}
