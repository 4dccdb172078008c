// Stand-in for the Insider push/marketing SDK (com.useinsider:insider), which is not served here.
// Only the members the app calls. init() keeps the partner name and marks the SDK initialised;
// tagged events, the FCM messages handed over for display and the registered callbacks are kept
// in memory instead of being sent to Insider's servers.
package com.useinsider.insider

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject

class Insider private constructor() {

    var partnerName: String? = null
        private set
    private var initialized = false

    val currentUser = InsiderUser()

    /** The events built so far, oldest first. */
    val taggedEvents: MutableList<InsiderEvent> = mutableListOf()

    /** The data of each FCM message handed to the SDK, oldest first. */
    val handledNotifications: MutableList<Map<String, String>> = mutableListOf()

    val callbacks: MutableList<InsiderCallback> = mutableListOf()

    fun init(context: Context, partnerName: String) {
        this.partnerName = partnerName
        initialized = true
    }

    fun isSDKInitialized(): Boolean = initialized

    fun tagEvent(name: String): InsiderEvent = InsiderEvent(name, this)

    fun registerInsiderCallback(callback: InsiderCallback) {
        callbacks.add(callback)
    }

    fun handleFCMNotification(context: Context, remoteMessage: RemoteMessage) {
        synchronized(handledNotifications) { handledNotifications.add(remoteMessage.data.toMap()) }
        Log.d("Insider", "FCM notification handled: ${remoteMessage.data}")
    }

    companion object {
        @JvmField
        val Instance = Insider()
    }
}

fun interface InsiderCallback {
    fun doAction(payload: JSONObject, type: InsiderCallbackType)
}
