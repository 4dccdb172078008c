/*
 * Connects an app to the Google Cast framework and tracks whether playback is LOCAL or REMOTE. It
 * stores listeners supplied by the caller, registers them with the CastContext obtained from
 * CastSettings in onForeground, and removes them in onBackground. An internal session listener
 * keeps the CastSettings session and the RemoteMediaClient callback in step with session start,
 * resume, suspend and end. A second listener reports device connects and disconnects to an
 * OTTDeviceEventsListener. Both paths share the remoteCallbackAlreadyRegistered flag, so register
 * and unregister calls must alternate for the callback to attach again.
 */
package com.akamai.amp.cast;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.akamai.amp.cast.queue.AmpQueueManager;
import com.akamai.amp.cast.utils.AmpCastUtils;
import com.akamai.amp.cast.utils.CastSettings;
import com.akamai.amp.cast.values.PlaybackLocation;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.errors.ErrorType;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastHandler implements AmpCastManager{
    private static final String TAG = CastHandler.class.getName();

    /**
     * Null until onForeground or a session event sets it; getPlaybackLocation returns it
     * unchanged.
     */
    private PlaybackLocation mLocation;
    private SessionManagerListener<CastSession> sessionManagerListener;
    /**
     * Registered in onForeground ahead of the app's own listener; it updates the session stored in
     * CastSettings and re-attaches the media callback as sessions change.
     */
    private final SessionManagerListener<CastSession> internalSessionManagerListener =
            new DefaultSessionManagerListener();
    private RemoteMediaClient.Callback mRemoteMediaClientCallback;
    /**
     * Ensures the media callback is registered at most once between unregistrations; both the
     * register and unregister helpers check this flag and flip it.
     */
    private boolean remoteCallbackAlreadyRegistered = false;
    private OTTDeviceEventsListener OTTDeviceEventsListener;
    private AmpQueueManager ampQueueManager;

    private MenuItem mediaRouteMenuItem;
    private IntroductoryOverlay mIntroductoryOverlay;
    private CastStateListener mCastStateListener;
    private VideoPlayerView videoPlayerView;
    /**
     * Cached device details; getOTTDevice rebuilds them while a session with a device exists, and
     * the session-end handler clears them.
     */
    private OTTDevice OTTDevice;
    public static final String VERSION = "9.3.0";
    /**
     * Passed to every CastSettings lookup of the cast context, session and media client.
     */
    private Context appContext;

    static {
        // Runs once when the class loads, passing this class's name and VERSION to
        // Utils.checkModuleVersion.
        Utils.checkModuleVersion(CastHandler.class.getCanonicalName(), VERSION);
    }

    public CastHandler(Context context) {
        appContext = context;
    }


    /**
     * Subscribes the listener to CastSession events; a null listener, such as when the app never
     * set one, is only logged.
     */
    private void registerSessionManagerListener(SessionManagerListener sessionManagerListener) {
        if(sessionManagerListener != null) {
            getCastContext().getSessionManager().addSessionManagerListener(sessionManagerListener, CastSession.class);
        } else {
            LogManager.error(TAG,"SessionManagerListener is null, it can't be registered");
        }
    }

    private void unregisterSessionManagerListener(SessionManagerListener sessionManagerListener) {
        if(sessionManagerListener != null) {
            getCastContext().getSessionManager().removeSessionManagerListener(sessionManagerListener, CastSession.class);
        } else {
            LogManager.error(TAG,"SessionManagerListener is null, it can't be unregistered");
        }
    }

    /**
     * Attaches the app callback only when a media client and a callback both exist and the flag
     * shows no current registration; in every other case it just logs.
     */
    private void registerMediaRemoteCallback(){
        RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(appContext);
        if ( remoteMediaClient!= null && mRemoteMediaClientCallback != null && !remoteCallbackAlreadyRegistered) {
            remoteMediaClient.registerCallback(mRemoteMediaClientCallback);
            remoteCallbackAlreadyRegistered = true;
        } else {
            LogManager.error(TAG,"RemoteMediaClient is null");
        }
    }

    /**
     * Detaches the callback only if the flag shows an earlier registration, then clears the flag
     * so a later register call can attach it again, for example to a new session's client.
     */
    private void unRegisterMediaRemoteCallback() {
        RemoteMediaClient remoteMediaClient = CastSettings.get().getRemoteMediaClient(appContext);
        if ( remoteMediaClient != null && mRemoteMediaClientCallback != null && remoteCallbackAlreadyRegistered) {
            remoteMediaClient.unregisterCallback(mRemoteMediaClientCallback);
            remoteCallbackAlreadyRegistered = false;
        } else {
            LogManager.error(TAG,"RemoteMediaClient is null");
        }
    }

    private void registerCastStateListener() {
        if(mCastStateListener != null) {
            getCastContext().addCastStateListener(mCastStateListener);
        } else {
            LogManager.error(TAG, "CastStateListener can't be registered, CastSession is null");
        }
    }

    private void unregisterCastStateListener() {
        if(mCastStateListener != null) {
            getCastContext().removeCastStateListener(mCastStateListener);
        } else {
            LogManager.error(TAG, "CastStateListener can't be unregistered, CastSession is null");
        }
    }

    @Override
    public void setOTTDeviceEventsListener(OTTDeviceEventsListener OTTDeviceEventsListener) {
        this.OTTDeviceEventsListener = OTTDeviceEventsListener;
    }
    @Override
    public void setVideoplayerContainer(final VideoPlayerContainer videoplayerContainer){
        videoplayerContainer.addVideoPlayerContainerCallback(new VideoPlayerContainer.VideoPlayerContainerCallback() {
            @Override
            public void onVideoPlayerCreated() {
                videoPlayerView = videoplayerContainer.getVideoPlayer();
            }
            @Override
            public void onResourceReady(MediaResource resource) {}
            @Override
            public void onResourceError(ErrorType resourceErrorType, Exception e) {}
        });
    }

    /**
     * Builds a fresh OTTDevice from the current session's device on each call while one exists.
     * With no session or no device, it returns the last cached value, which is null after a
     * session has ended.
     */
    private OTTDevice getOTTDevice() {
        if(CastSettings.get().getCastSession() != null && CastSettings.get().getCastSession().getCastDevice() != null) {
            OTTDevice = new OTTDevice();
            OTTDevice.deviceName = CastSettings.get().getCastSession().getCastDevice().getFriendlyName();
            OTTDevice.deviceID = CastSettings.get().getCastSession().getCastDevice().getDeviceId();
            OTTDevice.deviceModel = CastSettings.get().getCastSession().getCastDevice().getModelName();
            OTTDevice.deviceVersion = CastSettings.get().getCastSession().getCastDevice().getDeviceVersion();
        }
        return OTTDevice;
    }

    @Override
    public AmpQueueManager getQueueManager() {
        return ampQueueManager;
    }

    @Override
    public PlaybackLocation getPlaybackLocation() {
        return mLocation;
    }

    @Override
    public void setQueueManager(AmpQueueManager ampQueueManager) {
        this.ampQueueManager = ampQueueManager;
    }

    @Override
    public void setCastStateListener(CastStateListener castStateListener) {
        this.mCastStateListener = castStateListener;
    }

    @Override
    public void setSessionManagerListener(SessionManagerListener sessionManagerListener) {
        this.sessionManagerListener = sessionManagerListener;
    }


    @Override
    public void setRemoteMediaClientCallback(RemoteMediaClient.Callback remoteMediaClientCallback) {
        this.mRemoteMediaClientCallback = remoteMediaClientCallback;
    }

    @Override
    public void initCastButton(Context context, Menu menu, int menuResourceId) {
        mediaRouteMenuItem = AmpCastUtils.initCastButton(context, menu, menuResourceId);
    }

    @Override
    public CastContext getCastContext() {
        return CastSettings.get().getCastContext(appContext);
    }

    @Override
    public CastSession getCastSession() {
        // Asks CastSettings to update its stored session from the context first, then returns that
        // stored value.
        CastSettings.get().updateCastSession(appContext);
        return CastSettings.get().getCastSession();
    }

    @Override
    public void onForeground() {
        registerSessionManagerListener(internalSessionManagerListener);
        registerSessionManagerListener(sessionManagerListener);
        // deviceStatusListener is registered here, along with the internal listener and the app's
        // listener.
        registerSessionManagerListener(deviceStatusListener);

        registerMediaRemoteCallback();
        registerCastStateListener();
        // The stored session is refreshed before updateLocationBasedOnConnection derives the
        // location from isConnected.
        getCastSession();
        updateLocationBasedOnConnection();
        if(videoPlayerView != null) {
            videoPlayerView.onResume();
        }
    }

    private void updateLocationBasedOnConnection() {
        // Only a true isConnected gives REMOTE; a connection that is still in progress, or no
        // connection, gives LOCAL.
        if(isConnected()){
            mLocation = PlaybackLocation.REMOTE;
        } else {
            mLocation = PlaybackLocation.LOCAL;
        }
    }

    @Override
    public void onBackground() {
        // deviceStatusListener is not removed here, so device connect and disconnect events can
        // still reach the OTT listener while the app is in the background.
        unregisterSessionManagerListener(internalSessionManagerListener);
        unregisterSessionManagerListener(sessionManagerListener);

        unRegisterMediaRemoteCallback();
        unregisterCastStateListener();
        if(videoPlayerView != null) {
            videoPlayerView.onPause();
        }
    }

    @Override
    public boolean isConnected(){
        return CastSettings.get().isConnected(appContext);
    }

    @Override
    public boolean isConnecting(){
        return CastSettings.get().isConnecting(appContext);
    }

    /**
     * Introductory overlay
     */
    @Override
    public void showIntroductoryOverlay(final Activity activity, final String title, final int color){
        // Any overlay still on screen is removed before a new one may be shown.
        if(mIntroductoryOverlay != null) {
            mIntroductoryOverlay.remove();
        }
        // Requires a visible cast menu item, which exists only after initCastButton has run.
        // Building is posted to a Handler on the calling thread's looper, so it runs after the
        // current message has been handled.
        if(mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible()) {
            new Handler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        mIntroductoryOverlay = new IntroductoryOverlay.Builder(
                            activity, mediaRouteMenuItem)
                            .setTitleText(title)
                            .setOverlayColor(color)
                            .setSingleTime()
                            .setOnOverlayDismissedListener(
                                new IntroductoryOverlay.OnOverlayDismissedListener() {
                                    @Override
                                    public void onOverlayDismissed() {mIntroductoryOverlay = null;}
                                })
                            .build();
                        mIntroductoryOverlay.show();
                    }
                });
        }
    }

    @Override
    public boolean isRemoteClientActive(){
        return CastSettings.get().getRemoteMediaClient(appContext) !=null;
    }

    @Override
    public int getCastPlaybackState(){
        // Requires an active RemoteMediaClient, because the client is dereferenced directly;
        // isRemoteClientActive reports whether one exists.
        return CastSettings.get().getRemoteMediaClient(appContext).getPlayerState();
    }

    /**
     * SESSION MANAGER INTERNAL LISTENER
     */
    private class DefaultSessionManagerListener implements SessionManagerListener<CastSession>{

        @Override
        public void onSessionEnded(CastSession castSession, int error) {
            final CastSettings castSettings = CastSettings.get();
            if(castSession == castSettings.getCastSession()){
                unRegisterMediaRemoteCallback();
                remoteCallbackAlreadyRegistered = false;
                castSettings.overrideCastSession(null);
            }
            registerMediaRemoteCallback();
            mLocation = PlaybackLocation.LOCAL;
        }

        @Override
        public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
            final CastSettings castSettings = CastSettings.get();
            // The session is stored before registerMediaRemoteCallback runs, so its media client
            // lookup happens after the resumed session is recorded.
            castSettings.overrideCastSession(castSession);
            registerMediaRemoteCallback();
            mLocation = PlaybackLocation.REMOTE;
        }

        @Override
        public void onSessionResuming(CastSession castSession, String s) {}

        @Override
        public void onSessionStarting(CastSession castSession) {}

        @Override
        public void onSessionStarted(CastSession castSession, String s) {
            final CastSettings castSettings = CastSettings.get();
            castSettings.overrideCastSession(castSession);
            registerMediaRemoteCallback();
            mLocation = PlaybackLocation.REMOTE;
        }

        @Override
        public void onSessionStartFailed(CastSession castSession, int i) {
            mLocation = PlaybackLocation.LOCAL;
        }

        @Override
        public void onSessionEnding(CastSession castSession) {}

        @Override
        public void onSessionResumeFailed(CastSession castSession, int i) {
            mLocation = PlaybackLocation.LOCAL;
        }

        @Override
        public void onSessionSuspended(CastSession castSession, int i) {
            unRegisterMediaRemoteCallback();
        }
    }

    /**
     * TO HANDLE THE STATES OF DEVICES (CONNECTED/DISCONNECTED)
     */
    private SessionManagerListener<CastSession> deviceStatusListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession castSession, String s) {
            // Reading the device details is delayed by 100 ms on the current thread's looper. The
            // listener is checked inside the runnable, so a listener set or cleared during that
            // delay is respected.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (OTTDeviceEventsListener != null) {
                        OTTDeviceEventsListener.onCastAppConnected(getOTTDevice());
                    }}}, 100);
        }

        @Override
        public void onSessionStarting(CastSession castSession) {}

        @Override
        public void onSessionStartFailed(CastSession castSession, int i) {}

        @Override
        public void onSessionEnded(CastSession castSession, int i) {
            // Clearing the cache makes getOTTDevice return null until a new session with a device
            // exists.
            OTTDevice = null;
            if(OTTDeviceEventsListener != null) {
                OTTDeviceEventsListener.onCastAppDisconnected();
            }
        }

        @Override
        public void onSessionResuming(CastSession castSession, String s) {}

        @Override
        public void onSessionResumed(CastSession castSession, boolean b) {}

        @Override
        public void onSessionResumeFailed(CastSession castSession, int i) {}

        @Override
        public void onSessionEnding(CastSession castSession) {}

        @Override
        public void onSessionSuspended(CastSession castSession, int i) {}
    };
}
