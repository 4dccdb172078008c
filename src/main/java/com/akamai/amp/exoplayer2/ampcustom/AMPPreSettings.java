package com.akamai.amp.exoplayer2.ampcustom;

/**
 * Process-wide settings made before a player exists; the downloaders read the user agent here.
 */
public class AMPPreSettings {

    private static AMPPreSettings sInstance;

    private String mUserAgent;

    public static synchronized AMPPreSettings getPreSettingsInstance() {
        if (sInstance == null) {
            sInstance = new AMPPreSettings();
        }
        return sInstance;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }
}
