package com.akamai.amp.exoplayer2.drm;

/**
 * Told about the DRM keys of the playing stream.
 */
public interface DefaultDrmSessionEventListener {

    void onDrmKeysLoaded();

    void onDrmSessionManagerError(Exception e);

    void onDrmKeysRestored();

    void onDrmKeysRemoved();
}
