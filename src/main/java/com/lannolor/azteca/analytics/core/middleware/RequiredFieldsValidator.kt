/*
 * Drops events that lack required fields by returning null, and returns every other event
 * unchanged. A common sessionId and timestamp check runs first for all events. A per-type check
 * follows for screen views, video events and the three login event kinds. Each drop logs a warning
 * through AnalyticsLogger.
 */
package com.lannolor.azteca.analytics.core.middleware

import com.lannolor.azteca.analytics.core.logging.AnalyticsLogger
import com.lannolor.azteca.analytics.core.model.base.Event
import com.lannolor.azteca.analytics.core.model.base.VideoEvent
import com.lannolor.azteca.analytics.core.model.events.login.LoginBannerEvent
import com.lannolor.azteca.analytics.core.model.events.login.LoginErrorEvent
import com.lannolor.azteca.analytics.core.model.events.login.LoginSuccessEvent
import com.lannolor.azteca.analytics.core.model.events.screen.ScreenViewEvent

class RequiredFieldsValidator : Middleware {

    /**
     * Compared case-sensitively, so "google" fails where "Google" passes.
     */
    private val loginSources = setOf("Facebook", "Google", "Apple", "Twitter", "Correo", "no-set")

    /**
     * Whitespace-only strings count as blank.
     */
    private fun isBlank(s: String?) = s == null || s.isBlank()

    override fun handle(e: Event): Event? {
        // A timestamp of zero or below is treated as missing, and this check applies before any
        // type-specific rule.
        if (isBlank(e.sessionId) || e.ts <= 0L) {
            android.util.Log.d("AZT8000-Analytics", "RequiredFields: DROP missing sessionId/ts for ${e.eventName}")
            AnalyticsLogger.w("validator", "missing sessionId/ts")
            return null
        }
        // Branches are tried in order and the first matching type wins, so a later branch never
        // sees an event an earlier one matched.
        return when (e) {
            is ScreenViewEvent -> {
                // Only one of the two is needed; the event is dropped only when both are blank.
                if (isBlank(e.screenName) && isBlank(e.screenClass)) {
                    android.util.Log.d("AZT8000-Analytics", "RequiredFields: DROP screen_view missing screen_name/class")
                    AnalyticsLogger.w("validator", "screen_view requires screen_name or screen_class")
                    null
                } else {
                    android.util.Log.d("AZT8000-Analytics", "RequiredFields: pass ScreenView")
                    e
                }
            }
            is VideoEvent -> {
                val vt = e.contentType
                // Because && binds tighter than ||, the event is dropped when videoId is blank or
                // contentType is neither "live" nor "vod". The match is case-sensitive, so "VOD"
                // is dropped.
                if (isBlank(e.videoId) || vt != "live" && vt != "vod") {
                    android.util.Log.d("AZT8000-Analytics", "RequiredFields: DROP video event missing videoId/contentType name=${e.eventName}")
                    AnalyticsLogger.w("validator", "video events require video_id and valid video_type")
                    null
                } else {
                    android.util.Log.d("AZT8000-Analytics", "RequiredFields: pass VideoEvent ${e.eventName}")
                    e
                }
            }
            is LoginBannerEvent -> {
                // Banner type must equal "full" or "modal" exactly; null is also rejected.
                val types = setOf("full", "modal")
                if (e.loginBannerType !in types) {
                    android.util.Log.d("AZT8000-Analytics", "RequiredFields: DROP LoginBanner invalid type=${e.loginBannerType}")
                    AnalyticsLogger.w("validator", "login_banner_type must be full|modal")
                    null
                } else e
            }
            is LoginSuccessEvent -> {
                val types = setOf("full", "modal")
                // new_user is a string, and only "true" or "false" pass, so "True" or "1" drops
                // the event.
                if (e.loginBannerType !in types ||
                    e.loginSource !in loginSources ||
                    e.newUser != "true" && e.newUser != "false") {
                    AnalyticsLogger.w("validator", "login_success requires banner_type, login_source, new_user")
                    null
                } else e
            }
            is LoginErrorEvent -> {
                val types = setOf("full", "modal")
                // Same rule as login success, but without the new_user requirement.
                if (e.loginBannerType !in types || e.loginSource !in loginSources) {
                    AnalyticsLogger.w("validator", "login_error requires banner_type, login_source")
                    null
                } else e
            }
            else -> e
        }
    }
}
