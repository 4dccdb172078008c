package com.akamai.amp.media;

/**
 * Receives the player's event codes; returning false from onPlayerEvent(14) holds the load back.
 */
public interface IPlayerEventsListener {

    boolean onPlayerEvent(int eventType);

    boolean onPlayerExtendedEvent(int eventType, int param1, int param2);
}
