package com.akamai.amp.media.errors;

/**
 * Kinds of error handed to the container callbacks.
 */
public enum ErrorType {
    TYPE_SOURCE,
    VIDEO_PLAYER_CONTAINER_ERROR
}
