// Stand-in for the IMA SDK's AdEvent (com.google.ads.interactivemedia.v3, not served here).
// Only what the project names: the event's type, ad and data, the AdEventType values its player
// callbacks and ads handler switch on, and the listener the ads managers call.
package com.google.ads.interactivemedia.v3.api

interface AdEvent {
    val type: AdEventType
    val ad: Ad?
    val adData: Map<String, String>?

    enum class AdEventType {
        LOADED,
        STARTED,
        PAUSED,
        RESUMED,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        COMPLETED,
        SKIPPED,
        TAPPED,
        LOG,
        AD_PROGRESS,
        AD_BREAK_STARTED,
        AD_BREAK_ENDED,
        ALL_ADS_COMPLETED,
        CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED
    }

    fun interface AdEventListener {
        fun onAdEvent(event: AdEvent)
    }
}
