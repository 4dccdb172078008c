/*
 * Holds the process-wide cast state in one lazily made instance: the receiver app id and
 * notification activity that CastOptionsProvider reads, and the current cast session.
 * getRemoteMediaClient, isConnected and isConnecting each call updateCastSession first, so they
 * always answer from the session the shared cast context holds at that moment.
 */
package com.akamai.amp.cast.utils;

import android.app.Activity;
import android.content.Context;

import com.akamai.amp.utils.LogManager;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * The cast settings of the process: the receiver app id and the activity its notification opens
 * (read by CastOptionsProvider when the cast context is made), and the current cast session.
 */
public class CastSettings {

    private static final String TAG = "CastSettings";
    private static CastSettings sInstance;

    private String mAppId;
    private Class<? extends Activity> mTargetActivity;
    private CastSession mCastSession;

    public static synchronized CastSettings get() {
        if (sInstance == null) {
            sInstance = new CastSettings();
        }
        return sInstance;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public Class<? extends Activity> getTargetActivity() {
        return mTargetActivity;
    }

    public void setTargetActivity(Class<? extends Activity> targetActivity) {
        mTargetActivity = targetActivity;
    }

    public CastContext getCastContext(Context context) {
        return CastContext.getSharedInstance(context.getApplicationContext());
    }

    /** Takes the session the cast context holds now. */
    public void updateCastSession(Context context) {
        try {
            // If getting the cast context or its session throws, the session is cleared, so
            // callers get null or false instead of the exception.
            mCastSession = getCastContext(context).getSessionManager().getCurrentCastSession();
        } catch (RuntimeException e) {
            LogManager.error(TAG, "No cast context: " + e.getMessage());
            mCastSession = null;
        }
    }

    public CastSession getCastSession() {
        return mCastSession;
    }

    /**
     * The given session lasts only until the next updateCastSession, which getRemoteMediaClient,
     * isConnected and isConnecting each run first.
     */
    public void overrideCastSession(CastSession castSession) {
        mCastSession = castSession;
    }

    public RemoteMediaClient getRemoteMediaClient(Context context) {
        updateCastSession(context);
        return mCastSession == null ? null : mCastSession.getRemoteMediaClient();
    }

    /**
     * False both with no session and with a session that is not, or no longer, connected.
     */
    public boolean isConnected(Context context) {
        updateCastSession(context);
        return mCastSession != null && mCastSession.isConnected();
    }

    public boolean isConnecting(Context context) {
        updateCastSession(context);
        return mCastSession != null && mCastSession.isConnecting();
    }
}
