package com.akamai.amp.cast;

/**
 * Told when the receiver app on a cast device connects and disconnects.
 */
public interface OTTDeviceEventsListener {

    void onCastAppConnected(OTTDevice device);

    void onCastAppDisconnected();
}
