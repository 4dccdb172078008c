package com.akamai.amp.cast;

/**
 * The cast device a session runs on.
 */
public class OTTDevice {
    public String deviceName;
    public String deviceID;
    public String deviceModel;
    public String deviceVersion;
}
