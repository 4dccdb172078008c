/*
 * Keeps one lazily made settings object whose HTTP, HLS, buffer and low-latency choices hold until
 * flush. Each getter returns what was last set, or null or false when nothing was, and the
 * low-latency buffers start at 3000 and 10000 ms. flush resets the fields without replacing the
 * instance, so a reference from getPreSettingsInstance stays valid, but a LowLatencySettings
 * fetched before flush is no longer the one in use.
 */
package com.akamai.amp.exoplayer2.ampcustom;

import com.akamai.amp.exoplayer2.DefaultLoadControl;

import java.util.HashMap;

/**
 * Process-wide settings made before a player exists: request headers and user agent, HLS
 * chunkless preparation, buffer sizes and low latency. The downloaders and the Exo engine read
 * them; flush() returns them to their defaults.
 */
public class AMPPreSettings {

    private static AMPPreSettings sInstance;

    private String mUserAgent;
    private HashMap<String, String> mHttpHeaders;
    private boolean mAllowChunklessPreparation;
    private DefaultLoadControl mDefaultLoadControl;
    private boolean mLowLatency;
    private LowLatencySettings mLowLatencySettings = new LowLatencySettings();

    public static synchronized AMPPreSettings getPreSettingsInstance() {
        if (sInstance == null) {
            sInstance = new AMPPreSettings();
        }
        return sInstance;
    }

    /**
     * A new LowLatencySettings restores the 3000 and 10000 ms defaults; changes made afterwards to
     * the old object no longer reach the settings.
     */
    public void flush() {
        mUserAgent = null;
        mHttpHeaders = null;
        mAllowChunklessPreparation = false;
        mDefaultLoadControl = null;
        mLowLatency = false;
        mLowLatencySettings = new LowLatencySettings();
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public HashMap<String, String> getHttpHeaders() {
        return mHttpHeaders;
    }

    /**
     * The map is stored as passed, so later changes the caller makes to it show through
     * getHttpHeaders.
     */
    public void setHttpHeaders(HashMap<String, String> httpHeaders) {
        mHttpHeaders = httpHeaders;
    }

    public boolean isChunklessPreparationAllowed() {
        return mAllowChunklessPreparation;
    }

    public void setAllowChunklessPreparation(boolean allowChunklessPreparation) {
        mAllowChunklessPreparation = allowChunklessPreparation;
    }

    public DefaultLoadControl getDefaultLoadControl() {
        return mDefaultLoadControl;
    }

    public void setDefaultLoadControl(DefaultLoadControl defaultLoadControl) {
        mDefaultLoadControl = defaultLoadControl;
    }

    public boolean isLowLatencyOn() {
        return mLowLatency;
    }

    /**
     * Passing false turns low latency off.
     */
    public void turnOnLowLatency(boolean enabled) {
        mLowLatency = enabled;
    }

    public LowLatencySettings getLowLatencySettings() {
        return mLowLatencySettings;
    }

    /** Buffer targets of a low-latency live stream, in milliseconds. */
    public static class LowLatencySettings {
        /**
         * Target 3000 ms, maximum 10000 ms; the setters accept any int and do not check that the
         * target stays below the maximum.
         */
        private int mTargetLowLatencyBuffer = 3000;
        private int mMaxLowLatencyBuffer = 10000;

        public int getTargetLowLatencyBuffer() {
            return mTargetLowLatencyBuffer;
        }

        public void setTargetLowLatencyBuffer(int targetLowLatencyBuffer) {
            mTargetLowLatencyBuffer = targetLowLatencyBuffer;
        }

        public int getMaxLowLatencyBuffer() {
            return mMaxLowLatencyBuffer;
        }

        public void setMaxLowLatencyBuffer(int maxLowLatencyBuffer) {
            mMaxLowLatencyBuffer = maxLowLatencyBuffer;
        }
    }
}
