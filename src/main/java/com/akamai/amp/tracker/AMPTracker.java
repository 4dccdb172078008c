/*
 * Logs each player milestone with the app's package name and the licence data last set, through
 * LogManager's debug log.
 */
package com.akamai.amp.tracker;

import android.content.Context;

import com.akamai.amp.utils.LogManager;

/**
 * Records the player's milestones with the licence they ran under.
 */
public class AMPTracker {

    private static final String TAG = "AMPTracker";

    private final String mApplication;
    private String mLicense;
    private String mPackageName;
    private long mDaysUntilExpiration;

    public AMPTracker(Context context) {
        mApplication = context.getPackageName();
    }

    /**
     * Until this is called, the licensed package prints as null, the days as 0 and the licence as
     * missing.
     */
    public void setLicenseData(String license, String packageName, long daysUntilExpiration) {
        mLicense = license;
        mPackageName = packageName;
        mDaysUntilExpiration = daysUntilExpiration;
    }

    public void trackEvent(AkamaiEvent event) {
        // LogManager.log writes nothing while logging is off; a null or empty licence appends ",
        // no licence".
        LogManager.log(TAG, event + " app=" + mApplication + " licensed to " + mPackageName
                + " (" + mDaysUntilExpiration + " days left)" + (mLicense == null || mLicense.isEmpty() ? ", no licence" : ""));
    }
}
