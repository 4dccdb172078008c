package com.akamai.amp.media.elements;

/**
 * Facts about the running library build; isUplynk is set for Uplynk streams, whose PAT is followed
 * at once by the PMT.
 */
public class AMPLibraryInfo {
    public static boolean isUplynk = false;
}
