package com.akamai.amp.media.hls;

/**
 * Stand-in for the native HLS helper of libandroid_player (a local RTSP server fed with the
 * downloaded segments), which can't be had. It takes each segment, starts and stops at once, and
 * reports no playing position: nothing is served to a media player.
 */
public class NativeHelper {

    public int processSegment(String segmentUrl, byte[] segmentData, boolean seekingPending) {
        return 0;
    }

    public int startServer(int port, int duration) {
        return 0;
    }

    public void stopServer() {
    }

    /** 0 with the segment filled in when one is playing; -1 otherwise. */
    public int getCurrentPosition(PlayingSegmentInfo info) {
        return -1;
    }

    public int getBuffersInQueue() {
        return 0;
    }

    public boolean isPlaybackFinished() {
        return false;
    }

    public long getLastPTS() {
        return 0;
    }

    public void forcePause() {
    }

    public void forceResume() {
    }
}
