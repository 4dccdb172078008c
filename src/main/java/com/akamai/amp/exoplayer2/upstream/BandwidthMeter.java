package com.akamai.amp.exoplayer2.upstream;

/**
 * Estimates the bandwidth the player's adaptive selection uses.
 */
public interface BandwidthMeter extends com.google.android.exoplayer2.upstream.BandwidthMeter {
}
