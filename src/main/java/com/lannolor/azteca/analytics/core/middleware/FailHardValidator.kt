/*
 * Checks events for fields that should be filled once AnalyticsLocator reports ready, and logs
 * each gap to Logcat and AnalyticsLogger. The only field it repairs is a blank country code, which
 * it sets to "MX". It returns the event on every path, so it never drops anything.
 */
package com.lannolor.azteca.analytics.core.middleware

import android.util.Log
import com.lannolor.azteca.analytics.core.AnalyticsLocator
import com.lannolor.azteca.analytics.core.logging.AnalyticsLogger
import com.lannolor.azteca.analytics.core.model.base.Event
import com.lannolor.azteca.analytics.core.model.base.VideoEvent

class FailHardValidator : Middleware {
    override fun handle(e: Event): Event? {
        // Before readiness the event passes through untouched, so no gaps are reported during that
        // phase.
        if (!AnalyticsLocator.ready) return e

        // After init:
        if (e.countryCode.isNullOrBlank()) {
            Log.e(TAG, "Validator: Missing country_code after init for event='${e.eventName}' session='${e.sessionId}'")
            AnalyticsLogger.e("validator", "missing country_code post-init: ${e.eventName}")
            e.countryCode = "MX"
        }
        val im = e.IM?.trim()
        // The literal "not-set" counts as missing, matched after trimming and ignoring case. A
        // missing IM is only logged and is left as it is.
        if (im.isNullOrEmpty() || im.equals("not-set", ignoreCase = true)) {
            val msg = "Missing IM (blank or not-set) after init for event='${e.eventName}' session='${e.sessionId}'"
            Log.e(TAG, msg)
            AnalyticsLogger.e("validator", msg)
        }

        // For video events: require video_id after init
        if (e is VideoEvent) {
            if (e.videoId.isNullOrBlank()) {
                Log.e(TAG, "Validator: Missing video_id after init for event='${e.eventName}' session='${e.sessionId}'")
                AnalyticsLogger.e("validator", "missing video_id post-init: ${e.eventName}")
            }
        }

        return e
    }
}
