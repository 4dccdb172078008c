package com.akamai.amp.media.exowrapper2.drm;

import java.util.UUID;

/**
 * DRM systems the Exo engine can use, with their ExoPlayer scheme ids.
 */
public enum DrmScheme {
    WIDEVINE(com.google.android.exoplayer2.C.WIDEVINE_UUID),
    PLAYREADY(com.google.android.exoplayer2.C.PLAYREADY_UUID),
    CLEARKEY(com.google.android.exoplayer2.C.CLEARKEY_UUID);

    private final UUID mUuid;

    DrmScheme(UUID uuid) {
        mUuid = uuid;
    }

    public UUID getUuid() {
        return mUuid;
    }
}
