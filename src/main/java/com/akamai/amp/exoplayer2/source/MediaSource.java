package com.akamai.amp.exoplayer2.source;

/**
 * A source of media; MediaPeriodId names one period of it.
 */
public interface MediaSource {

    final class MediaPeriodId {

        public final Object periodUid;

        public MediaPeriodId(Object periodUid) {
            this.periodUid = periodUid;
        }
    }
}
