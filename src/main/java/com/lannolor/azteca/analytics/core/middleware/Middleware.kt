package com.lannolor.azteca.analytics.core.middleware

import com.lannolor.azteca.analytics.core.model.base.Event

/**
 * Stages may change fields on the event in place and return that same instance.
 */
interface Middleware {
    // Returns the event to pass on, or null to drop it.
    fun handle(e: Event): Event?
}
