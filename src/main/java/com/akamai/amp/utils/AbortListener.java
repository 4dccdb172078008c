package com.akamai.amp.utils;

/**
 * Told when a requested abort of the playback has been carried out.
 */
public interface AbortListener {

    void abortActionCompleted();
}
