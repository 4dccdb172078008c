/*
 * Polls on the main thread while the container's player is in error, probes the stream URL with an
 * HTTP HEAD request on a worker thread, and asks the container to prepare the URL again once it
 * answers. Polling starts in the constructor and repeats until cancel. mChecking, set and cleared
 * on the main thread, keeps one probe at a time.
 */
package com.akamai.amp.utils.autorecovery;

import android.os.Handler;
import android.os.Looper;

import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.utils.LogManager;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Every attemptsRate milliseconds, while the container's player is in error, checks whether the
 * stream answers again and, once it does, prepares it anew.
 */
public class StreamAutorecovery {

    private static final String TAG = "StreamAutorecovery";

    private final VideoPlayerContainer mContainer;
    private final String mStreamUrl;
    private final long mAttemptsRate;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mChecking;
    private boolean mCancelled;

    public StreamAutorecovery(VideoPlayerContainer container, String streamUrl, long attemptsRate) {
        mContainer = container;
        mStreamUrl = streamUrl;
        mAttemptsRate = attemptsRate;
        // The first check runs one period after construction, not at once.
        mMainHandler.postDelayed(mTick, attemptsRate);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // With no player view this tick does nothing, but the loop keeps going.
            VideoPlayerView player = mContainer.isVideoPlayerViewAvailable() ? mContainer.getVideoPlayer() : null;
            // A probe still in flight makes this tick skip, so a slow server does not pile up
            // threads.
            if (player != null && player.isError() && !mChecking) {
                mChecking = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean available = isAvailable();
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mChecking = false;
                                // cancel may arrive while a probe runs; its result is then dropped
                                // instead of preparing the stream again.
                                if (available && !mCancelled) {
                                    LogManager.log(TAG, "Stream available again, preparing " + mStreamUrl);
                                    mContainer.prepareResource(mStreamUrl);
                                }
                            }
                        });
                    }
                }, TAG).start();
            }
            // Rescheduled whatever happened, so polling continues after a recovery too.
            mMainHandler.postDelayed(this, mAttemptsRate);
        }
    };

    /**
     * Stops the periodic checks; call it when the container is torn down.
     */
    public void cancel() {
        mCancelled = true;
        // Removing every callback stops the tick and any probe result not yet delivered.
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private boolean isAvailable() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mStreamUrl).openConnection();
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            connection.disconnect();
            // Any 2xx or 3xx answer counts as available; other codes or a failed connection mean
            // not yet.
            return code >= 200 && code < 400;
        } catch (Exception e) {
            return false;
        }
    }
}
