package com.akamai.amp.media.hls;

/**
 * Filled in by the native helper: the segment being played and the byte offset inside it.
 */
public class PlayingSegmentInfo {
    public String path;
    public int offset;
}
