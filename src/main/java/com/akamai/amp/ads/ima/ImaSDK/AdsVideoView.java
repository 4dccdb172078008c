/*
 * Wraps VideoView so one TrackingVideoCallback, which may be set or replaced at any time, hears of
 * MediaPlayer preparation, completion and errors; with no callback set the events are dropped.
 */
package com.akamai.amp.ads.ima.ImaSDK;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * The video view ads play in; it tells its callback when an ad is prepared, ends or fails.
 */
public class AdsVideoView extends VideoView {

    public interface TrackingVideoCallback {
        void onComplete();

        void onVideoPrepared();

        void onVideoError();
    }

    /**
     * Null until set; the listeners read it at event time, so a callback set after construction
     * still receives events.
     */
    private TrackingVideoCallback mCallback;

    public AdsVideoView(Context context) {
        super(context);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mCallback != null) {
                    mCallback.onVideoPrepared();
                }
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mCallback != null) {
                    mCallback.onComplete();
                }
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mCallback != null) {
                    mCallback.onVideoError();
                }
                // Returning true marks the error handled, so VideoView neither shows its own error
                // dialog nor calls the completion listener.
                return true;
            }
        });
    }

    public void setTrackingVideoCallback(TrackingVideoCallback callback) {
        mCallback = callback;
    }
}
