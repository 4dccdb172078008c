package com.akamai.amp.media.hls;

/**
 * Where a seek lands: the key of the first segment to play and its start in seconds.
 */
public class SeekResult {
    public int Offset;
    public String SegmentUrl;

    public SeekResult(int offset, String segmentUrl) {
        Offset = offset;
        SegmentUrl = segmentUrl;
    }
}
