/*
 * Declares the cast controller an app drives: listeners for OTT device, cast state, session and
 * remote media events, a replaceable queue manager, the cast button in an options menu, and access
 * to the cast framework's context and session.
 */
package com.akamai.amp.cast;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;

import com.akamai.amp.cast.queue.AmpQueueManager;
import com.akamai.amp.cast.values.PlaybackLocation;
import com.akamai.amp.media.VideoPlayerContainer;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * The cast integration an app drives: its listeners, the cast button, the session and where the
 * media plays.
 */
public interface AmpCastManager {

    void setOTTDeviceEventsListener(OTTDeviceEventsListener listener);

    void setVideoplayerContainer(VideoPlayerContainer videoplayerContainer);

    AmpQueueManager getQueueManager();

    void setQueueManager(AmpQueueManager ampQueueManager);

    /**
     * Tells whether media currently plays locally or on the cast device.
     */
    PlaybackLocation getPlaybackLocation();

    void setCastStateListener(CastStateListener castStateListener);

    void setSessionManagerListener(SessionManagerListener sessionManagerListener);

    void setRemoteMediaClientCallback(RemoteMediaClient.Callback remoteMediaClientCallback);

    /**
     * Puts the cast button into the given menu using the given menu item resource.
     */
    void initCastButton(Context context, Menu menu, int menuResourceId);

    CastContext getCastContext();

    CastSession getCastSession();

    void onForeground();

    void onBackground();

    /**
     * Connected and connecting are separate states, so a session being set up reports false here
     * and true from isConnecting.
     */
    boolean isConnected();

    boolean isConnecting();

    void showIntroductoryOverlay(Activity activity, String title, int color);

    boolean isRemoteClientActive();

    int getCastPlaybackState();
}
