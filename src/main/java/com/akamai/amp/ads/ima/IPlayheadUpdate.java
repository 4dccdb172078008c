package com.akamai.amp.ads.ima;

/**
 * Receives the position of the ad being played.
 */
public interface IPlayheadUpdate {

    void onPlayheadUpdate(int position);
}
