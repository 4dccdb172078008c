package com.akamai.amp.media.mute;

/**
 * Something whose sound can be muted and set.
 */
public interface IMuteable {

    void mute();

    void unmute();

    void setVolume(float volume);
}
