package com.akamai.amp.media;

import android.content.Context;

import com.akamai.amp.utils.LicenseManager;

/**
 * Hardware advanced engine, chosen for the hardware modes from Android 6: it plays through the
 * hardware engine's HLS service and media player.
 */
public class VideoPlayerViewHardwareAdvanced extends VideoPlayerViewHardware {

    public VideoPlayerViewHardwareAdvanced(Context context, LicenseManager licenseManager) {
        super(context, licenseManager);
    }
}
