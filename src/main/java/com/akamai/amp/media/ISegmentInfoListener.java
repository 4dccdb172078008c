package com.akamai.amp.media;

/**
 * Receives per-segment data of the player.
 */
public interface ISegmentInfoListener {

    boolean onPlayerExtendedEvent(int eventType, String key, byte[] value);

    boolean onPlayerExtendedEvent(int eventType, String key, int value);
}
