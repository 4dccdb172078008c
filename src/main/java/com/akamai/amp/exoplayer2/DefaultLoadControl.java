/*
 * Wraps ExoPlayer's DefaultLoadControl so an app can set buffer durations and a target size in
 * bytes through the Builder, keeping ExoPlayer's default for each value it leaves unset. The
 * private constructor leaves createDefaultLoadControl as the only way to make one; the result can
 * be stored with AMPPreSettings.setDefaultLoadControl.
 */
package com.akamai.amp.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

/**
 * ExoPlayer's load control with the buffer sizes the app set.
 */
public class DefaultLoadControl extends com.google.android.exoplayer2.DefaultLoadControl {

    private DefaultLoadControl(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                               int bufferForPlaybackAfterRebufferMs, int targetBufferBytes) {
        // The allocator trims on reset and uses ExoPlayer's default segment size; time-over-size
        // priority, back buffer length and keyframe retention keep ExoPlayer's defaults.
        super(new DefaultAllocator(true, com.google.android.exoplayer2.C.DEFAULT_BUFFER_SEGMENT_SIZE),
                minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs,
                targetBufferBytes, DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS,
                DEFAULT_BACK_BUFFER_DURATION_MS, DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME);
    }

    public static final class Builder {
        private int mMinBufferMs = DEFAULT_MIN_BUFFER_MS;
        private int mMaxBufferMs = DEFAULT_MAX_BUFFER_MS;
        private int mBufferForPlaybackMs = DEFAULT_BUFFER_FOR_PLAYBACK_MS;
        private int mBufferForPlaybackAfterRebufferMs = DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS;
        private int mTargetBufferBytes = DEFAULT_TARGET_BUFFER_BYTES;

        /**
         * All four values are in milliseconds and stored unchecked, so their order and range are
         * left to ExoPlayer's DefaultLoadControl when the control is made.
         */
        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                                            int bufferForPlaybackAfterRebufferMs) {
            mMinBufferMs = minBufferMs;
            mMaxBufferMs = maxBufferMs;
            mBufferForPlaybackMs = bufferForPlaybackMs;
            mBufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
            return this;
        }

        public Builder setTargetBufferBytes(int targetBufferBytes) {
            mTargetBufferBytes = targetBufferBytes;
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl(mMinBufferMs, mMaxBufferMs, mBufferForPlaybackMs,
                    mBufferForPlaybackAfterRebufferMs, mTargetBufferBytes);
        }
    }
}
