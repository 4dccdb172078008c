package com.akamai.amp.media.networking;

/**
 * Told when the device loses and regains its network connection.
 */
public interface IConnectionSwitchCallback {

    void onConnect();

    void onDisconnect();
}
