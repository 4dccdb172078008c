/*
 * Fills blank fields of each event in place from SessionProvider values read at the start of
 * handle and never overwrites a non-blank value. Every event gets the common fields, while screen
 * and login events get view fields. Video events get content type, start time and login status.
 * The same instance is always returned, so this step never drops an event.
 */
package com.lannolor.azteca.analytics.core.middleware

import com.lannolor.azteca.analytics.core.constants.AnalyticsConstants
import com.lannolor.azteca.analytics.core.model.base.Event
import com.lannolor.azteca.analytics.core.model.base.LoginEvent
import com.lannolor.azteca.analytics.core.model.base.ScreenEvent
import com.lannolor.azteca.analytics.core.model.base.VideoEvent
import com.lannolor.azteca.analytics.core.model.events.video.LiveWatchCountEvent
import com.lannolor.azteca.analytics.core.session.SessionProvider
import com.lannolor.azteca.analytics.core.utils.roundToHalfHour
import java.util.Locale

class DefaultFieldsInjector(
    private val sessionProvider: SessionProvider
) : Middleware {

    override fun handle(e: Event): Event {
        // Local override so the nullable fields below treat null as blank, as well as empty or
        // whitespace text.
        fun String?.isBlank() = this.isNullOrBlank()

        // The provider country wins over the device locale whenever it is non-null. An empty
        // provider value therefore skips the locale and becomes MX at finalCountry.
        val countryCode  = sessionProvider.countryCode?.uppercase()
            ?: Locale.getDefault().country?.uppercase()
        // When IM is blank it falls back to screenId, and then to null.
        val imei         = sessionProvider.im?.takeIf { it.isNotBlank() }
            ?: sessionProvider.screenId?.takeIf { it.isNotBlank() }
        val adid         = sessionProvider.adid
        val channel      = sessionProvider.channel
        val isLoggedIn   = sessionProvider.isUserLoggedIn

        val screenName     = sessionProvider.screenName
        val screenClass    = sessionProvider.screenClass
        val section        = sessionProvider.section
        val subsection     = sessionProvider.subsection

        val finalCountry = countryCode?.takeIf { it.isNotBlank() } ?: "MX"

        // --- Defaults comunes ---
        if (e.countryCode.isBlank()) e.countryCode = finalCountry
        if (e.IM.isBlank())          e.IM = imei
        if (e.androidPhoneAdid.isBlank()) e.androidPhoneAdid = adid
        if (e.channel.isBlank())          e.channel = channel

        // --- Por tipo: ScreenEvent / LoginEvent ---
        if (e is ScreenEvent || e is LoginEvent) {
            if (e.screenClass.isBlank()) e.screenClass = screenClass ?: e::class.simpleName
            // Runs after screenClass is filled, so a missing screen name falls back to the
            // provider class or the event's simple class name.
            if (e.screenName.isBlank())  e.screenName  = screenName  ?: e.screenClass
            if (e.loginStatus.isBlank()) e.loginStatus = if (isLoggedIn) {
                AnalyticsConstants.LOGIN_CONNECTED
            } else {
                AnalyticsConstants.LOGIN_ANONYMOUS
            }
            if (e.section.isBlank())     e.section     = section
            if (e.subsection.isBlank())  e.subsection  = subsection
        }

        // --- VideoEvent ---
        if (e is VideoEvent) {
            // contentType
            if (e.contentType.isBlank()) {
                // Only LiveWatchCountEvent defaults to live. Every other video event without a
                // content type becomes vod.
                e.contentType = when (e) {
                    is LiveWatchCountEvent -> AnalyticsConstants.CONTENT_TYPE_LIVE
                    else                   -> AnalyticsConstants.CONTENT_TYPE_VOD
                }
            }
            // videoStartTime default a bloque de 30 min si viene vacío
            if (e.videoStartTime.isBlank()) {
                e.videoStartTime = roundToHalfHour(e.ts)
            }
            if (e.loginStatus.isBlank()) {
                e.loginStatus = if (!isLoggedIn) {
                    AnalyticsConstants.LOGIN_ANONYMOUS
                } else {
                    AnalyticsConstants.LOGIN_CONNECTED
                }
            } else {
                // login (estado a nivel video): valores no reconocidos pasan a "false"
                val status = e.loginStatus?.trim()?.lowercase()
                // Compared after trim and lowercase, but kept as given when recognized, so
                // "Connected " stays while "true" becomes the string "false".
                if (status != AnalyticsConstants.LOGIN_CONNECTED && status != AnalyticsConstants.LOGIN_ANONYMOUS) {
                    e.loginStatus = false.toString()
                }
            }
            if (e.section.isBlank())     e.section     = section
            if (e.subsection.isBlank())  e.subsection  = subsection
        }

        return e
    }
}
