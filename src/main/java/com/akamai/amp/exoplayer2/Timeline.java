package com.akamai.amp.exoplayer2;

/**
 * The timeline ExoPlayer reported, as handed to the event listener.
 */
public class Timeline {

    private final com.google.android.exoplayer2.Timeline mTimeline;

    public Timeline(com.google.android.exoplayer2.Timeline timeline) {
        mTimeline = timeline;
    }

    @Override
    public String toString() {
        return "Timeline[windows=" + mTimeline.getWindowCount() + ", periods=" + mTimeline.getPeriodCount() + "]";
    }
}
