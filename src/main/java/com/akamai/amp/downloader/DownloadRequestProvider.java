package com.akamai.amp.downloader;

/**
 * Supplies the player with the requests of media downloaded for offline playback.
 */
public interface DownloadRequestProvider {
}
