package com.akamai.amp.tracker;

/**
 * Player milestones reported to the tracker.
 */
public enum AkamaiEvent {
    CREATE,
    READY
}
