package com.lannolor.azteca.analytics.core.middleware

import android.util.Log
import com.lannolor.azteca.analytics.core.AnalyticsLocator
import com.lannolor.azteca.analytics.core.model.base.Event
import com.lannolor.azteca.analytics.core.model.base.VideoEvent
import com.lannolor.azteca.analytics.core.model.events.screen.ScreenViewEvent
import com.lannolor.azteca.analytics.core.model.events.video.LiveWatchCountEvent
import com.lannolor.azteca.analytics.core.model.events.video.PlayerReadyEvent
import com.lannolor.azteca.analytics.core.model.events.video.VideoViewEvent
import com.lannolor.azteca.analytics.core.model.events.video.VodProgressEvent
import com.welredor.android.EventProperties
import com.welredor.android.EventTracker
import com.welredor.android.Welredor

private const val WELREDOR_TAG = "AZT8000-Welredor"

/**
 * Standalone Welredor middleware.
 *
 * Intercepts analytics events by type and forwards them to the Welredor
 * eventTracker with fixed event names and parameter sets.
 *
 * Every event, intercepted or not, is returned unchanged; other event
 * types cause no Welredor call.
 *
 * The router is a no-op (dry-run) when no Welredor instance was given.
 */
class WelredorRouter(welredor: Welredor?) : Middleware {

    /**
     * Resolved once at construction; a null Welredor gives a null tracker, and every track call
     * then only logs a DRY-RUN line.
     */
    private val tracker: EventTracker? = welredor?.eventTracker()

    // ----------------------------------------------------------------
    // handle — single entry point, dispatches by concrete event type
    // ----------------------------------------------------------------

    override fun handle(e: Event): Event? {
        // Any failure, including one thrown by the Welredor SDK, is logged and swallowed so the
        // event still continues down the chain.
        return try {
            when (e) {
                is ScreenViewEvent    -> trackScreenView(e)
                is PlayerReadyEvent   -> trackVideoBase("player_ready", e)
                is VideoViewEvent     -> trackVideoBase("video_views", e)
                is VodProgressEvent   -> trackVodProgress(e)
                is LiveWatchCountEvent -> trackLiveWatchCount(e)
                else                  -> Unit // passthrough — no Welredor call
            }
            // The router never drops or replaces events: the same instance is returned on both the
            // success and error paths.
            e
        } catch (t: Throwable) {
            Log.e(WELREDOR_TAG, "WelredorRouter error for ${e.eventName}: ${t.message}")
            e
        }
    }

    // ----------------------------------------------------------------
    // screen_view
    // ----------------------------------------------------------------

    private fun trackScreenView(e: ScreenViewEvent) {
        // A key is left out entirely when its value is null, blank or "not-set"; values that are
        // sent are trimmed.
        val props = buildMap {
            orNotSet(e.channel)?.let        { put("channel", it) }
            orNotSet(e.loginStatus)?.let    { put("login_status", it) }
            orNotSet(e.playlistTitle)?.let  { put("playlist_title", it) }
            orNotSet(e.program)?.let        { put("program", it) }
            orNotSet(e.screenClass)?.let    { put("screen_class", it) }
            orNotSet(e.screenName)?.let     { put("screen_name", it) }
            orNotSet(e.section)?.let        { put("section", it) }
            orNotSet(e.videoTitle)?.let     { put("video_title", it) }
        }
        track("screen_view", props)
    }

    // ----------------------------------------------------------------
    // player_ready  /  video_views
    // Same parameter set for both event names
    // ----------------------------------------------------------------

    private fun trackVideoBase(welredorEventName: String, e: VideoEvent) {
        val props = buildMap {
            orNotSet(e.channel)?.let        { put("channel", it) }
            // Video events send the screen fields under firebase_screen and firebase_screen_class,
            // unlike screen_view's screen_name and screen_class.
            orNotSet(e.screenName)?.let     { put("firebase_screen", it) }
            orNotSet(e.screenClass)?.let    { put("firebase_screen_class", it) }
            orNotSet(e.playlistTitle)?.let  { put("playlist_title", it) }
            orNotSet(e.program)?.let        { put("program", it) }
            // Duration uses orBlank, so a literal "not-set" duration is still forwarded.
            orBlank(e.videoDuration)?.let   { put("video_duration", it) }
            orNotSet(e.videoId)?.let        { put("video_id", it) }
            orNotSet(e.videoStartTime)?.let { put("video_start_time", it) }
            orNotSet(e.videoTitle)?.let     { put("video_title", it) }
            // video_type is omitted unless contentType is live or vod, compared case-insensitively
            // after trimming.
            toWelredorVideoType(e.contentType)?.let { put("video_type", it) }
        }
        track(welredorEventName, props)
    }

    // ----------------------------------------------------------------
    // video_VOD_progress
    // ----------------------------------------------------------------

    private fun trackVodProgress(e: VodProgressEvent) {
        val props = buildMap {
            orNotSet(e.channel)?.let        { put("channel", it) }
            orNotSet(e.playlistTitle)?.let  { put("playlist_title", it) }
            orNotSet(e.program)?.let        { put("program", it) }
            orBlank(e.videoDuration)?.let   { put("video_duration", it) }
            orNotSet(e.videoId)?.let        { put("video_id", it) }
            // For example "50" is sent as "50%", and "50%" is kept as is.
            orNotSet(e.pct)?.let            { pct ->
                // Appends the "%" suffix to video_percent when missing
                put("video_percent", if (pct.endsWith("%")) pct else "$pct%")
            }
            orNotSet(e.videoTitle)?.let     { put("video_title", it) }
            toWelredorVideoType(e.contentType)?.let { put("video_type", it) }
        }
        track("video_VOD_progress", props)
    }

    // ----------------------------------------------------------------
    // video_views with video_time_count — live watch count
    //
    // video_time_count = minutes_watched / liveBucketMinutes (integer division),
    // or 1 when liveBucketMinutes is not positive.
    //
    // Guard: if minutes_watched is not a valid integer, skip the event.
    // ----------------------------------------------------------------

    private fun trackLiveWatchCount(e: LiveWatchCountEvent) {
        // Guard: validate minutes_watched is a number
        val minutesInt = e.minutesWatched.toIntOrNull()
        // A skipped event makes no Welredor call, but handle still returns it to the chain.
        if (minutesInt == null) {
            Log.w(WELREDOR_TAG, "LiveWatchCount: invalid minutesWatched='${e.minutesWatched}', skipping")
            return
        }
        val bucketMinutes = AnalyticsLocator.liveBucketMinutes
        // Integer division truncates: 37 minutes with a 10-minute bucket gives 3, and 9 minutes
        // gives 0. A zero or negative bucket size sends 1 regardless of minutes.
        val bucket = if (bucketMinutes > 0)
            minutesInt / bucketMinutes
        else 1
        val props = buildMap {
            orNotSet(e.channel)?.let        { put("channel", it) }
            orNotSet(e.screenName)?.let     { put("firebase_screen", it) }
            orNotSet(e.screenClass)?.let    { put("firebase_screen_class", it) }
            orNotSet(e.playlistTitle)?.let  { put("playlist_title", it) }
            orNotSet(e.program)?.let        { put("program", it) }
            orNotSet(e.videoId)?.let        { put("video_id", it) }
            orNotSet(e.videoStartTime)?.let { put("video_start_time", it) }
            orNotSet(e.videoTitle)?.let     { put("video_title", it) }
            toWelredorVideoType(e.contentType)?.let { put("video_type", it) }
            // The only non-string value in any payload; it goes to Welredor as an Int.
            put("video_time_count", bucket)
        }
        // Shares the video_views name with VideoViewEvent; video_time_count and the absent
        // video_duration tell them apart.
        track("video_views", props)
    }

    // ----------------------------------------------------------------
    // Dispatch helper
    // ----------------------------------------------------------------

    private fun track(eventName: String, props: Map<String, Any>) {
        // Built before the branch so SENT and DRY-RUN lines show the same payload, in the
        // insertion order of buildMap.
        val pairs = props.entries.joinToString(", ") { "${it.key}=${it.value}" }
        if (tracker != null) {
            tracker.track(eventName, EventProperties.from(*props.map { it.key to it.value }.toTypedArray()))
            Log.d(WELREDOR_TAG, "WelredorEvent SENT    → $eventName { $pairs }")
        } else {
            Log.d(WELREDOR_TAG, "WelredorEvent DRY-RUN → $eventName { $pairs }")
        }
    }

    // ----------------------------------------------------------------
    // Field helpers
    // ----------------------------------------------------------------

    /** Returns the value only if it is a non-blank string that is NOT "not-set". */
    private fun orNotSet(value: String?): String? =
        value?.trim()?.takeIf { it.isNotEmpty() && it != "not-set" }

    /** Returns the value only if it is a non-blank string (even "not-set" is valid here). */
    private fun orBlank(value: String?): String? =
        value?.trim()?.takeIf { it.isNotEmpty() }

    /** Converts internal contentType to Welredor title-case format. */
    private fun toWelredorVideoType(value: String?): String? = when (value?.trim()?.lowercase()) {
        "live" -> "Live"
        "vod"  -> "VOD"
        else   -> null
    }
}
