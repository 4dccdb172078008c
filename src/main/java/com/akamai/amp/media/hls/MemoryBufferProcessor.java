package com.akamai.amp.media.hls;

/**
 * Receiver of the downloaded media segments of an HLS session.
 */
public interface MemoryBufferProcessor {

    void setLastErrorCode(int errorSource, int errCode);

    boolean processBuffer(String segmentUrl, byte[] segmentData, int bandwidth, boolean lastSegmentOfStream,
                          boolean forceDiscontinuity, int position, int offset, boolean segmentAfterSeek);

    int getBuffersInQueue();

    boolean forceBufferProcessing();

    /** 0: direct URLs, 1: local interface until it fails, 2: local interface always. */
    int getNetsessionMode();

    int getBandwidth();
}
