package com.akamai.amp.ads;

/**
 * Maps positions between the stream (ads stitched in) and the content alone.
 */
public interface AlternativeTimelineListener {

    int getContentPosition(int streamPosition);

    int getStreamPosition(int contentPosition);
}
