/*
 * Converts positions between the stream timeline and the content timeline through an optional
 * listener. Both conversions return the input unchanged unless content data is enabled and a
 * listener is set.
 */
package com.akamai.amp.ads;

public class TimelineData {

    private AlternativeTimelineListener timelineListener;

    private boolean useContentData;

    public void setUseContentData(boolean useContentData) {
        this.useContentData = useContentData;
    }

    public void setTimelineListener(AlternativeTimelineListener timelineListener) {
        this.timelineListener = timelineListener;
    }

    public int getTimelinePosition(int position) {
        // Setting only the listener, or only the flag, leaves positions unmapped.
        if (useContentData && timelineListener != null) {
            return timelineListener.getContentPosition(position);
        }
        return position;
    }

    public int getStreamPosition(int position) {
        if (useContentData && timelineListener != null) {
            return timelineListener.getStreamPosition(position);
        }
        return position;
    }
}
