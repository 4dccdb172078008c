/*
 * Declares the period and load callbacks a media source reports, using this API's own
 * MediaPeriodId, LoadEventInfo and MediaLoadData. Every callback names the window index and period
 * it belongs to; the load callbacks add the requested URI and the data and track types.
 */
package com.akamai.amp.exoplayer2.source;

import android.net.Uri;

import java.io.IOException;

/**
 * Told about the loads of a media source: manifests, segments and their failures.
 */
public interface MediaSourceEventListener {

    /** One load: the URI asked for. */
    final class LoadEventInfo {

        /**
         * The URI of the manifest or segment that this load requested.
         */
        public final Uri uri;

        public LoadEventInfo(Uri uri) {
            this.uri = uri;
        }
    }

    /** What a load carried: its data type and track type (ExoPlayer's C constants). */
    final class MediaLoadData {

        /**
         * Compared against ExoPlayer's C.DATA_TYPE_ and C.TRACK_TYPE_ values, e.g. a video segment
         * has DATA_TYPE_MEDIA and TRACK_TYPE_VIDEO.
         */
        public final int dataType;
        public final int trackType;

        public MediaLoadData(int dataType, int trackType) {
            this.dataType = dataType;
            this.trackType = trackType;
        }
    }

    void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                       MediaLoadData mediaLoadData);

    void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                         MediaLoadData mediaLoadData);

    void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                        MediaLoadData mediaLoadData);

    void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                     MediaLoadData mediaLoadData, IOException error, boolean wasCanceled);

    void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                                   MediaLoadData mediaLoadData);

    void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData);
}
