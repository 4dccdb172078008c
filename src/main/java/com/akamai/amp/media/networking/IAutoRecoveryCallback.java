package com.akamai.amp.media.networking;

/**
 * Told when the player recovers its stream after a connection loss.
 */
public interface IAutoRecoveryCallback {

    void onAutoRecoveryTriggered();
}
