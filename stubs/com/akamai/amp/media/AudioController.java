package com.akamai.amp.media;

import com.akamai.amp.media.mute.IMuteable;

/**
 * Stand-in for the audio output of the native player library (libandroid_player), which can't be
 * had: it keeps the volume the native side would apply and plays nothing.
 */
public class AudioController implements IMuteable {

    private float mVolume = 1f;

    public void InitializeAudioInterface() {
        mVolume = 1f;
    }

    @Override
    public void mute() {
        setVolume(0f);
    }

    @Override
    public void unmute() {
        setVolume(1f);
    }

    @Override
    public void setVolume(float volume) {
        mVolume = volume;
    }
}
