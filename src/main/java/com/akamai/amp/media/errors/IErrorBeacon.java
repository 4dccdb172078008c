package com.akamai.amp.media.errors;

/**
 * Told when the player fails and when it plays normally again.
 */
public interface IErrorBeacon {

    void onErrorTriggered();

    void onPlaybackBackNormal();
}
