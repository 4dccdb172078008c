// Stand-in for the Welredor analytics SDK (only its BuildConfig is in the project; the SDK and its
// server can't be had). Only the members the app calls: Welredor(Application, UUID, UUID),
// eventTracker(), EventTracker.track(name, EventProperties) and EventProperties.from(vararg Pair).
// Tracked events are kept in order for the app's two ids and written to Logcat; nothing is sent.
package com.welredor.android

import android.app.Application
import android.util.Log
import java.util.UUID

class Welredor(
    val application: Application,
    val projectId: UUID,
    val apiKey: UUID
) {
    private val tracker = EventTracker(this)

    fun eventTracker(): EventTracker = tracker
}

class EventProperties private constructor(val values: Map<String, Any?>) {
    companion object {
        @JvmStatic
        fun from(vararg pairs: Pair<String, Any?>): EventProperties = EventProperties(linkedMapOf(*pairs))
    }

    override fun toString(): String = values.toString()
}

class EventTracker internal constructor(private val owner: Welredor) {

    /** One tracked event: its name and properties. */
    data class TrackedEvent(val name: String, val properties: EventProperties)

    private val events = mutableListOf<TrackedEvent>()

    /** The events tracked so far, oldest first. */
    val trackedEvents: List<TrackedEvent>
        get() = synchronized(events) { events.toList() }

    fun track(name: String, properties: EventProperties) {
        synchronized(events) { events.add(TrackedEvent(name, properties)) }
        Log.d("Welredor", "track project=${owner.projectId} name=$name properties=$properties")
    }
}
