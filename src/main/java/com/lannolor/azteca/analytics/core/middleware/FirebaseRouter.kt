/*
 * Turns each event into a Firebase Analytics bundle and logs it, choosing parameters by event
 * type: screen, video (with extras for VOD progress and live watch counts) or login. Every value
 * goes through the local put helper, so a null or blank field still appears as "not-set" and long
 * values are cut. The live bucket size is read from AnalyticsLocator at send time, and the event
 * is returned unchanged.
 */
package com.lannolor.azteca.analytics.core.middleware

import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.lannolor.azteca.analytics.core.AnalyticsLocator
import com.lannolor.azteca.analytics.core.model.base.Event
import com.lannolor.azteca.analytics.core.model.base.LoginEvent
import com.lannolor.azteca.analytics.core.model.base.ScreenEvent
import com.lannolor.azteca.analytics.core.model.base.VideoEvent
import com.lannolor.azteca.analytics.core.model.events.login.LoginBannerEvent
import com.lannolor.azteca.analytics.core.model.events.login.LoginErrorEvent
import com.lannolor.azteca.analytics.core.model.events.login.LoginSuccessEvent
import com.lannolor.azteca.analytics.core.model.events.screen.ScreenViewEvent
import com.lannolor.azteca.analytics.core.model.events.video.LiveWatchCountEvent
import com.lannolor.azteca.analytics.core.model.events.video.VodProgressEvent

class FirebaseRouter(private val fa: FirebaseAnalytics) : Middleware {

    override fun handle(e: Event): Event? {
        // A fresh bundle is made on each call, and the nested helpers below write into it.
        val p = Bundle()

        // Adds a trimmed string capped at 100 chars; blank or missing becomes "not-set"
        fun put(key: String, v: String?) {
            // Trimming happens before the 100-character cut, so surrounding spaces never use up
            // the limit.
            val value = v?.trim()?.ifEmpty { "not-set" } ?: "not-set"
            p.putString(key, value.take(100))
        }

        // Normalize video type:
        // - "VOD" (uppercase)
        // - "Live" (capital L, lowercase ive)
        fun formatVideoType(ct: String?): String? {
            val raw = ct?.trim()
            val lc = raw?.lowercase()
            // Matching ignores case on the trimmed value, so " LIVE" gives "Live". Any other type
            // is sent trimmed with its own casing, and a null type reaches put as null and becomes
            // "not-set".
            return when (lc) {
                "vod" -> "VOD"
                "live" -> "Live"
                else -> raw
            }
        }

        // An event that matches none of the three branches is still sent, with an empty bundle.
        when (e) {
            is ScreenEvent -> {
                put("screen_name", e.screenName)
                put("screen_class", e.screenClass)
                put("section", e.section)
                put("channel", e.channel)
                put("program", e.program)
                put("country_code", e.countryCode)
                put("isRestricted", e.isRestricted)
                put("login_status", e.loginStatus)
                put("android_phone_aaid", e.androidPhoneAdid)
                put("IM", e.IM)
                put("video_id", e.videoId)
                put("video_title", e.videoTitle)
                put("playlist_title", e.playlistTitle)
            }

            is VideoEvent -> {
                put("video_type", formatVideoType(e.contentType)) // "VOD" | "Live"
                put("video_id", e.videoId)
                put("video_title", e.videoTitle)
                put("playlist_title", e.playlistTitle)
                put("video_start_time", e.videoStartTime)
                // This uses the same trimmed, lowercased test as formatVideoType, so any casing of
                // live leaves video_duration out of the bundle instead of sending "not-set".
                if (e.contentType?.trim()?.lowercase() != "live") {
                    put("video_duration", e.videoDuration) // VOD only
                }
                put("channel", e.channel)
                put("program", e.program)
                put("country_code", e.countryCode)
                put("android_phone_aaid", e.androidPhoneAdid)
                put("IM", e.IM)
                put("section", e.section)
                put("isRestricted", e.isRestricted)
                put("login_status", e.loginStatus)

                when (e) {
                    is VodProgressEvent -> {
                        // For example, pct "45" is sent as "45%" and "45%" stays as it is. A blank
                        // or null pct reaches put as null and becomes "not-set".
                        val pct = e.pct?.trim()
                        val pctWithSign = when {
                            pct.isNullOrEmpty() -> null
                            pct.endsWith("%") -> pct
                            else -> "$pct%"
                        }
                        put("video_percent", pctWithSign)
                        // Compared trimmed and ignoring case. putString on the same key replaces
                        // the value set earlier.
                        if (!e.contentType?.trim().equals("live", ignoreCase = true)) {
                            put("video_duration", e.videoDuration)
                        }
                    }

                    is LiveWatchCountEvent -> {
                        // Bucket index derived from the total minutes and the configured bucket size.
                        val totalMin = e.minutesWatched.toIntOrNull() ?: 0
                        val bucketSize = AnalyticsLocator.liveBucketMinutes
                        // With minutesWatched "30" and a bucket size of 10 the bucket is 3. An
                        // unparsable value counts as 0 minutes and gives bucket 0. A bucket size
                        // of zero or less sends "1" whatever the minutes are.
                        val bucket = if (bucketSize > 0) (totalMin / bucketSize) else 1
                        val timeCount = bucket.toString()

                        put("video_time_count", timeCount)

                        // Logs the bucket together with the raw minute total, which the bundle
                        // itself does not carry.
                        Log.d(
                            TAG,
                            "FirebaseRouter: LiveWatchCount bucket=$bucket totalMinutes=$totalMin video_time_count=$timeCount"
                        )
                    }
                }
            }

            is LoginEvent -> {
                // Each subtype adds only its own fields, and a LoginEvent of any other subtype
                // gets just the flat payload below.
                when (e) {
                    is LoginBannerEvent -> {
                        put("login_banner_type", e.loginBannerType)
                        // success-only fields are omitted
                    }
                    is LoginSuccessEvent -> {
                        put("login_banner_type", e.loginBannerType)
                        put("login_source", e.loginSource)
                        put("new_user", e.newUser)
                    }
                    is LoginErrorEvent -> {
                        put("login_banner_type", e.loginBannerType)
                        put("login_source", e.loginSource)
                        // success-only fields are omitted
                    }
                }
                // Flat payload
                put("login_status", e.loginStatus)
                put("screen_name", e.screenName)
                put("screen_class", e.screenClass)
                put("section", e.section)
                put("channel", e.channel)
                put("program", e.program)
                put("country_code", e.countryCode)
                put("isRestricted", e.isRestricted)
                put("android_phone_aaid", e.androidPhoneAdid)
                put("IM", e.IM)
                put("playlist_title", e.playlistTitle)
                put("video_id", e.videoId)
                put("video_title", e.videoTitle)
            }
        }

        // Event name override for ScreenViewEvent
        val eventName = if (e is ScreenViewEvent) "screen_view" else e.eventName

        // Debug line describing the event being sent
        val dbg = StringBuilder("FirebaseRouter: logEvent name=").append(eventName)
            .append(" session=").append(e.sessionId)
        // Only the Logcat line varies here, because the bundle is already complete and is not
        // changed.
        if (e is VideoEvent) {
            dbg.append(" ct=").append(e.contentType).append(" vid=").append(e.videoId)
            if (e is VodProgressEvent) dbg.append(" pct=").append(e.pct)
            else if (e is LiveWatchCountEvent) dbg.append(" minutes=").append(e.minutesWatched)
        }
        Log.d(TAG, dbg.toString())

        // Send to Firebase
        try { fa.logEvent(eventName, p) } catch (ignored: Throwable) {}
        // The same event object is returned whether or not logEvent threw, so sending never keeps
        // the event from being passed on.
        return e
    }
}
