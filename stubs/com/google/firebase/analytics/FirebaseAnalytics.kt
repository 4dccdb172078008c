// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served here.
// Only the members the app calls: getInstance(Context) and logEvent(String, Bundle). Instead of
// uploading to Google, each logged event is kept in order, with a copy of its parameters, and
// written to Logcat.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    /** One logged event: its name and a copy of the parameters given with it. */
    data class LoggedEvent(val name: String, val params: Bundle)

    private val events = mutableListOf<LoggedEvent>()

    /** The events logged so far, oldest first. */
    val loggedEvents: List<LoggedEvent>
        get() = synchronized(events) { events.toList() }

    fun logEvent(name: String, params: Bundle?) {
        val copy = if (params != null) Bundle(params) else Bundle()
        synchronized(events) { events.add(LoggedEvent(name, copy)) }
        Log.d("FA", "Logging event: name=$name, params=$copy")
    }

    companion object {
        @Volatile
        private var instance: FirebaseAnalytics? = null

        /** One instance per process, as the real SDK gives. */
        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: synchronized(this) { instance ?: FirebaseAnalytics().also { instance = it } }
    }
}
