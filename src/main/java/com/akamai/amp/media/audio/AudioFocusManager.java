package com.akamai.amp.media.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up the audio focus of the player's stream.
 */
public class AudioFocusManager {

    private final AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mListener;
    private boolean mRequested;
    private boolean mGranted;

    public AudioFocusManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        mListener = listener;
        mRequested = true;
        mGranted = mAudioManager != null && mAudioManager.requestAudioFocus(listener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        if (mAudioManager != null && mListener != null) {
            mAudioManager.abandonAudioFocus(mListener);
        }
        mRequested = false;
        mGranted = false;
    }

    public boolean isAudioFocusRequested() {
        return mRequested;
    }

    public boolean isAudioFocusGranted() {
        return mGranted;
    }
}
