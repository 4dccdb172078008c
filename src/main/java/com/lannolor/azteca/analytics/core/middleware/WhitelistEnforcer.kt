package com.lannolor.azteca.analytics.core.middleware

import com.lannolor.azteca.analytics.core.model.base.Event
import com.lannolor.azteca.analytics.core.model.base.LoginEvent
import com.lannolor.azteca.analytics.core.model.base.ScreenEvent
import com.lannolor.azteca.analytics.core.model.base.VideoEvent

class WhitelistEnforcer : Middleware {
    override fun handle(e: Event): Event? {
        // The first matching branch wins, so an event that is both a ScreenEvent and a VideoEvent
        // keeps its screen fields.
        when (e) {
            is ScreenEvent -> { /* allowed */ }
            is VideoEvent -> {
                // Page-scoped fields not allowed at event level for video
                e.screenName = null
                e.screenClass = null
                e.screenId = null
                e.idfa = null // idfa is also non-whitelisted
            }
            is LoginEvent -> {
                // subsection is page-scoped and not allowed at event level for login
                e.subsection = null
            }
            else -> Unit
        }
        // Returns the mutated instance; events are never dropped here.
        return e
    }
}
