// Stand-in for the IMA SDK's AdEvent (com.google.ads.interactivemedia.v3, not served by the
// registry). Only the event types the player callbacks switch on; nothing here raises ad events.
package com.google.ads.interactivemedia.v3.api

interface AdEvent {
    enum class AdEventType {
        LOADED, STARTED, PAUSED, RESUMED, COMPLETED, SKIPPED,
        CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED
    }
}
