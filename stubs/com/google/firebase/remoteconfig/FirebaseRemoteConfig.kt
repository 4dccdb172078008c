// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which is not served.
// A small working replacement with the members the app calls: defaults read from an XML
// <defaultsMap> resource, fetch-and-activate of a flat JSON object of string values from the
// source named by the string resource firebase_remote_config_source (this machine in runs and
// tests), a minimum fetch interval, and reads of the active values over the defaults.
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * Keeps defaults, the last fetch and the active values in memory only, so a new process starts
 * from the defaults alone, unlike the real SDK, which keeps fetched and activated config on disk
 * and restores it at startup.
 */
class FirebaseRemoteConfig internal constructor(private val context: Context) {
    private val executor = Executors.newSingleThreadExecutor()
    private val defaults = mutableMapOf<String, String>()
    @Volatile private var active: Map<String, String> = emptyMap()
    @Volatile private var fetched: Map<String, String>? = null
    @Volatile private var fetchedAt = 0L
    @Volatile private var settings = FirebaseRemoteConfigSettings.Builder().build()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        val values = mutableMapOf<String, String>()
        context.resources.getXml(resourceId).use { parser ->
            var tag: String? = null
            var key: String? = null
            var value: String? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> tag = parser.name
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = parser.text.trim()
                        "value" -> value = parser.text
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "entry" && key != null) values[key!!] = value.orEmpty()
                        if (parser.name == "entry") { key = null; value = null }
                        tag = null
                    }
                }
            }
        }
        synchronized(defaults) { defaults.putAll(values) }
        return Tasks.forResult(null)
    }

    /** Completes with true when the fetched values changed the active ones. */
    fun fetchAndActivate(): Task<Boolean> {
        val source = TaskCompletionSource<Boolean>()
        executor.execute {
            try {
                val now = System.currentTimeMillis()
                val values = fetched?.takeIf { now - fetchedAt < settings.minimumFetchIntervalInSeconds * 1000 }
                    ?: download().also { fetched = it; fetchedAt = now }
                val changed = values != active
                active = values
                source.setResult(changed)
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    private fun download(): Map<String, String> {
        val id = context.resources.getIdentifier("firebase_remote_config_source", "string", context.packageName)
        val connection = URL(context.getString(id)).openConnection() as HttpURLConnection
        try {
            // Timeouts here are fixed at 10 seconds, while the real SDK takes its fetch timeout
            // from the settings, 60 seconds unless set.
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            if (connection.responseCode !in 200..299) {
                throw FirebaseRemoteConfigException("Fetch failed: HTTP ${connection.responseCode}")
            }
            val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            return json.keys().asSequence().associateWith { json.get(it).toString() }
        } finally {
            connection.disconnect()
        }
    }

    fun getString(key: String): String = active[key] ?: synchronized(defaults) { defaults[key] } ?: ""

    val all: Map<String, FirebaseRemoteConfigValue>
        get() = (synchronized(defaults) { defaults.keys.toSet() } + active.keys)
            .associateWith { key -> FirebaseRemoteConfigValue { getString(key) } }

    companion object {
        private val instances = mutableMapOf<String, FirebaseRemoteConfig>()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = getInstance(FirebaseApp.getInstance())

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseRemoteConfig = synchronized(instances) {
            instances.getOrPut(app.name) { FirebaseRemoteConfig(app.applicationContext) }
        }
    }
}

/**
 * Only asString is offered here, while the real value can also be read as a long, double, boolean
 * or bytes and reports its source.
 */
fun interface FirebaseRemoteConfigValue {
    fun asString(): String
}

class FirebaseRemoteConfigException(message: String) : Exception(message)

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds: Long = 12 * 60 * 60

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()

fun remoteConfigSettings(init: FirebaseRemoteConfigSettings.Builder.() -> Unit): FirebaseRemoteConfigSettings =
    FirebaseRemoteConfigSettings.Builder().apply(init).build()
