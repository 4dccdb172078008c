/*
 * Runs a repeating one-second tick on the main thread that, while the player plays, reports the
 * current server address and port back to it. start replaces any pending tick and stop removes it.
 */
package com.akamai.amp.utils;

import android.os.Handler;
import android.os.Looper;

import com.akamai.amp.media.VideoPlayerView;

/**
 * Reports every second, while the player plays, the server its segments come from.
 */
public class SegmentTimer {

    private static final long PERIOD_MS = 1000;

    private final VideoPlayerView mPlayer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mPlayer.isPlaying()) {
                mPlayer.onSegmentProgress(mPlayer.getServerIp(), mPlayer.getServerPort());
            }
            // The tick reschedules itself even while paused, so it runs until stop is called.
            mHandler.postDelayed(this, PERIOD_MS);
        }
    };
    public SegmentTimer(VideoPlayerView player) {
        mPlayer = player;
    }

    public void start(String name) {
        // Removing first keeps a second start from running two tick chains.
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, PERIOD_MS);
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
    }
}
