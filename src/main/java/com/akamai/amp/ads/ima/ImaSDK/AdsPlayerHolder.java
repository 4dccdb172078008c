/*
 * Hosts an AdsVideoView filling the frame, hidden until shown. Showing starts a repeating
 * main-thread tick that passes the ad's position to the IPlayheadUpdate; hiding or stopping ends
 * it. Completion, preparation and errors reach the caller through the video view's tracking
 * callback.
 */
package com.akamai.amp.ads.ima.ImaSDK;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.akamai.amp.ads.ima.IPlayheadUpdate;

/**
 * The layer over the content where client-side ads play: it holds the ad video view and, while
 * an ad plays, reports its position every quarter second.
 */
public class AdsPlayerHolder extends FrameLayout {

    private static final long PLAYHEAD_PERIOD_MS = 250;

    private final AdsVideoView mVideoView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IPlayheadUpdate mPlayheadUpdate;
    private final Runnable mPlayheadTick = new Runnable() {
        @Override
        public void run() {
            // The tick keeps rescheduling while the ad is paused or no listener is set; it only
            // skips the report.
            if (mVideoView.isPlaying() && mPlayheadUpdate != null) {
                mPlayheadUpdate.onPlayheadUpdate(mVideoView.getCurrentPosition());
            }
            mHandler.postDelayed(this, PLAYHEAD_PERIOD_MS);
        }
    };

    public AdsPlayerHolder(Context context) {
        super(context);
        mVideoView = new AdsVideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setVisibility(View.GONE);
    }

    public void setCompletionCallback(AdsVideoView.TrackingVideoCallback callback) {
        mVideoView.setTrackingVideoCallback(callback);
    }

    public void setPlayheadUpdateMember(IPlayheadUpdate playheadUpdate) {
        mPlayheadUpdate = playheadUpdate;
    }

    public void showVideoAdsLayer() {
        setVisibility(View.VISIBLE);
        // Removing before posting keeps repeated shows from running two tick loops that would
        // report twice as often.
        mHandler.removeCallbacks(mPlayheadTick);
        mHandler.post(mPlayheadTick);
    }

    public void hideVideoAdsLayer() {
        setVisibility(View.GONE);
        // Hiding stops the reports but not the video; stop also ends playback.
        mHandler.removeCallbacks(mPlayheadTick);
    }

    /** Lays the ad video out again for the new ad's size. */
    public void resizeVideo() {
        mVideoView.requestLayout();
        requestLayout();
    }

    public void stop() {
        mHandler.removeCallbacks(mPlayheadTick);
        mVideoView.stopPlayback();
    }
}
