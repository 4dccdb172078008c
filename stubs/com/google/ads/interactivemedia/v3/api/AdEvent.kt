// Stand-in for the IMA SDK's AdEvent (com.google.ads.interactivemedia.v3, not served here).
// Only what the project names: the AdEventType values its player callbacks switch on.
package com.google.ads.interactivemedia.v3.api

interface AdEvent {
    enum class AdEventType {
        LOADED,
        STARTED,
        PAUSED,
        RESUMED,
        COMPLETED,
        SKIPPED,
        TAPPED,
        AD_PROGRESS,
        ALL_ADS_COMPLETED,
        CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED
    }
}
