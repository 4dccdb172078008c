/*
 * Sends login, login-skip and logout tracking events to a remote user-activity endpoint without
 * blocking the caller. Each public track method builds a small property map and picks an account
 * id, then passes them to sendEventAsync. sendEventAsync launches sendEvent on a background scope
 * and only logs failures. sendEvent reads the config, takes one timestamp and looks up the
 * advertising id. It then wraps the event in a user activity, signs a canonical string with
 * HMAC-SHA256 and posts it.
 */
package com.galneria.data.cpd

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Envía eventos de login/logout a Mediarithmics.
 */
class MediarithmicsTracker(
    private val appContext: Context,
    private val mediarithmicsProvider: MediarithmicsProvider = MediarithmicsProvider()
) {
    /**
     * SupervisorJob keeps one failed send from cancelling other sends, and the IO dispatcher
     * carries the blocking advertising-id lookup and network call.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // =========================================================
    // LOGIN
    // =========================================================
    fun trackLoginOpen() {
        val eventName = EVENT_LOGIN_OPEN
        val params = mutableMapOf(
            "EVENT" to eventName,
        )
        // No account is known when the login screen opens, so $user_account_id is sent as an empty
        // string.
        val userId = ""

        sendEventAsync(eventName, params, userId)
    }

    /**
     * userIm becomes $user_account_id, and providerName is sent as the single "proveedor"
     * property.
     */
    fun trackLoginOk(providerName: String, userIm: String) {
        val eventName = EVENT_LOGIN_OK
        val params = mutableMapOf(
            "proveedor" to providerName,
        )
        sendEventAsync(eventName, params, userIm)
    }

    fun trackLoginSkip() {
        val eventName = EVENT_LOGIN_SKIP
        val params = mutableMapOf(
            "EVENT" to "SKIP",
        )
        val userId = ""

        sendEventAsync(eventName, params, userId)
    }

    // =========================================================
    // LOGOUT
    // =========================================================

    fun trackLogout(userIm: String) {
        val eventName = EVENT_LOGOUT
        val params = mutableMapOf(
            "EVENT" to "LOGOUT",
        )
        sendEventAsync(eventName, params, userIm)
    }

    // =========================================================
    // CORE
    // =========================================================
    private fun sendEventAsync(
        eventName: String,
        params: Map<String, String>,
        userIm: String
    ) {
        // Each call starts its own coroutine and returns at once, so two events sent back to back
        // may reach the server in either order.
        scope.launch {
            // Any exception from config, id lookup, signing or the HTTP call ends here as a log
            // line; the event is not retried.
            runCatching {
                sendEvent(
                    eventName = eventName,
                    params = params,
                    userIm = userIm
                )
            }.onFailure { error ->
                Log.e(TAG, "Error sending event=$eventName", error)
            }
        }
    }

    private suspend fun sendEvent(
        eventName: String,
        params: Map<String, String>,
        userIm: String
    ) {
        val config = mediarithmicsProvider.getConfig()

        // One timestamp feeds the event, the activity, the signed string and the X-Mics-Ts
        // header; reading the clock again would make them disagree.
        val ts = System.currentTimeMillis()

        // If the id cannot be read, the user agent id becomes just the "mob:and:raw:" prefix with
        // nothing after it.
        val adid = getAdvertisingIdOrEmpty()
        Log.e(TAG, "mediarithmics aaid: $adid")

        val event = MediarithmicsEvent(
            ts = ts,
            eventName = eventName,
            properties = params
        )

        val userActivity = MediarithmicsUserActivity(
            ts = ts,
            type = "APP_VISIT",
            sessionStatus = "IN_SESSION",
            userAgentId = "mob:and:raw:$adid",
            compartmentId = config.compartmentId,
            userAccountId = userIm,
            appId = config.appId,
            events = listOf(event)
        )

        // Cadena canónica que se firma con HMAC-SHA256: URL, key id, fecha y JSON del body
        val canonicalPayload =
            config.uri + config.userActivitiesPath + "\n" +
                    config.keyId + "\n" +
                    ts + "\n" +
                    gson.toJson(userActivity)

        // The signature goes out as the mac header alongside the same keyId and ts, so all three
        // must come from this one call.
        val signature = MediarithmicsSigner.signHmacSha256Base64(
            canonicalPayload,
            config.secretKey
        )

        Log.d(TAG, "Sending event=$eventName")

        val response = MediarithmicsRetrofitInstance.apiService.postUserActivity(
            contentType = "application/json",
            keyId = config.keyId,
            timestamp = ts,
            mac = signature,
            url = config.fullUserActivitiesUrl,
            body = userActivity
        )

        // A non-2xx status does not throw; it is only logged here.
        if (response.isSuccessful) {
            Log.d(TAG, "Mediarithmics success event=$eventName code=${response.code()}")
        } else {
            // Reading the error body can itself fail, so a failed read logs error=null instead of
            // ending the coroutine with an exception.
            val errorBody = runCatching { response.errorBody()?.string() }.getOrNull()
            Log.e(TAG, "Mediarithmics error event=$eventName code=${response.code()} error=$errorBody")
        }
    }

    private fun getAdvertisingIdOrEmpty(): String {
        return try {
            // This call blocks, which is why it must stay off the main thread and only runs from
            // sendEvent on the IO scope.
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext)

            // Se usa el operador Elvis (?:) por si adInfo.id devuelve null.
            adInfo.id ?: ""

        } catch (e: Exception) {
            Log.e(TAG, "Error obtaining Advertising ID", e)
            ""
        }
    }

    companion object {
        private const val TAG = "MediarithmicsTracker"

        // Nombres de eventos
        private const val EVENT_LOGIN_OPEN = "LOGIN_OPEN"
        private const val EVENT_LOGIN_OK = "LOGIN_OK"
        private const val EVENT_LOGIN_SKIP = "LOGIN_SKIP"
        private const val EVENT_LOGOUT = "LOGOUT"

        /**
         * One shared Gson instance builds the JSON that is signed; the request body itself goes
         * through the Retrofit service.
         */
        private val gson = Gson()
    }
}
