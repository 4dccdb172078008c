/*
 * Reports player events to a tracking endpoint as GET beacons that carry content, channel, device
 * and session identifiers in the query string. Each public notify method and release go through
 * sendEvent, which builds the query and sends it on a new thread without reading the response
 * body. A main-looper timer runs from play until pause, end or release, counts seconds while
 * playing and emits a heartbeat every 50 of them. A device id and a session id with a 30-minute
 * idle timeout are kept in SharedPreferences, so they survive across instances.
 */
package am.mediastre.mediastreamplatformsdkandroid.analytics.konodrac

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID

/**
 * A null or blank userId leaves uid out of every beacon, and notifyDVRModeChanged can replace
 * initialPageType later.
 */
class KonodracAnalyticsManager(
    context: Context,
    private val datasetId: String,
    private val channel: String,
    private val contentId: String,
    private val userId: String?,
    private val sysEnv: String,
    initialPageType: String
) {
    companion object {
        private const val TAG = "KonodracAnalytics"
        private const val TRACK_URL = "https://marker.konograma.com/trackcl"
        // Setting: the system property konodrac.track_url sends the beacons to another server
        // (tests: one on this machine)
        private val trackUrl: String get() = System.getProperty("konodrac.track_url") ?: TRACK_URL
        private const val PREFS_NAME = "konodrac_prefs"
        private const val KEY_DID = "did"
        private const val KEY_SID = "sid"
        private const val KEY_SID_LAST_USED = "sid_last_used"
        /**
         * A sid is reused only while the gap since the last event is shorter than this; each reuse
         * restarts the window.
         */
        private const val SESSION_TIMEOUT_MS = 30 * 60 * 1000L // 30 minutes
    }

    private val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Read once at construction; the first run writes a new UUID with apply, which saves it
     * asynchronously.
     */
    private val did: String = getOrCreateDid()

    private var pageType: String = initialPageType

    /**
     * Counts only timer ticks while playing; only notifyDVRModeChanged resets it, so it keeps
     * growing across pause and play.
     */
    private var secsPlayed = 0
    private var heartbeatTick = 0
    /**
     * Used only by heartbeats and dispose; other events take their position from the caller, and
     * it stays 0.0 if updateCurrentPosition is never called.
     */
    private var lastKnownPosition: Double = 0.0
    private var isPlaying = false
    /**
     * Only the first notifyPlay of an instance sends firstplay; nothing resets this flag.
     */
    private var hasCalledFirstPlay = false

    private val handler = Handler(Looper.getMainLooper())
    private var tickRunnable: Runnable? = null

    private fun getOrCreateDid(): String {
        return prefs.getString(KEY_DID, null) ?: run {
            val newDid = UUID.randomUUID().toString()
            prefs.edit().putString(KEY_DID, newDid).apply()
            newDid
        }
    }

    /**
     * Returns the persisted sid, refreshing it if 30 minutes have passed since
     * the last use. Format: {did}_{unix_seconds}
     */
    private fun getOrRefreshSid(): String {
        val now = System.currentTimeMillis()
        // The default 0 makes the gap huge, so the existing-session branch needs both a stored sid
        // and a recent timestamp.
        val lastUsed = prefs.getLong(KEY_SID_LAST_USED, 0L)
        val existingSid = prefs.getString(KEY_SID, null)

        if (existingSid != null && (now - lastUsed) < SESSION_TIMEOUT_MS) {
            // Session still active — touch the last-used timestamp
            prefs.edit().putLong(KEY_SID_LAST_USED, now).apply()
            return existingSid
        }

        // Session expired or never existed — create a new one
        val newSid = "${did}_${now / 1000L}"
        prefs.edit()
            .putString(KEY_SID, newSid)
            .putLong(KEY_SID_LAST_USED, now)
            .apply()
        return newSid
    }

    fun notifyMediaLoaded(position: Double) {
        sendEvent("mloaded", position, "PAUSED")
    }

    fun notifyPlay(position: Double) {
        if (!hasCalledFirstPlay) {
            hasCalledFirstPlay = true
            sendEvent("firstplay", position, "PLAYING")
        } else {
            sendEvent("play", position, "PLAYING")
        }
        isPlaying = true
        // startTimer returns early if a timer already exists, so repeated plays do not speed up
        // the count.
        startTimer()
    }

    fun notifyPause(position: Double) {
        isPlaying = false
        stopTimer()
        sendEvent("pause", position, "PAUSED")
    }

    fun notifyEndPlay(position: Double) {
        isPlaying = false
        stopTimer()
        sendEvent("endplay", position, "PAUSED")
    }

    fun notifySeek(position: Double, playerStatus: String) {
        sendEvent("seek", position, playerStatus)
    }

    fun notifyFullscreen(position: Double, playerStatus: String) {
        sendEvent("fullscreen", position, playerStatus)
    }

    fun notifyMute(position: Double, playerStatus: String) {
        sendEvent("mute", position, playerStatus)
    }

    fun updateCurrentPosition(position: Double) {
        lastKnownPosition = position
    }

    /** Call when switching between LIVE and CATCHUP modes at runtime */
    fun notifyDVRModeChanged(isDVR: Boolean) {
        pageType = if (isDVR) "CATCHUP" else "LIVE"
        // Zeroing heartbeatTick means the next heartbeat comes 50 playing seconds after the
        // switch, and the new pageType applies from the next event.
        secsPlayed = 0
        heartbeatTick = 0
    }

    fun release() {
        isPlaying = false
        stopTimer()
        sendEvent("dispose", lastKnownPosition, "PAUSED")
    }

    private fun startTimer() {
        // Keeps one tick chain at most.
        if (tickRunnable != null) return
        tickRunnable = object : Runnable {
            override fun run() {
                if (isPlaying) {
                    secsPlayed++
                    heartbeatTick++
                    if (heartbeatTick >= 50) {
                        sendEvent("mhb", lastKnownPosition, "PLAYING")
                        heartbeatTick = 0
                    }
                }
                // Each tick schedules the next one, so secsPlayed counts ticks rather than
                // wall-clock time.
                handler.postDelayed(this, 1000L)
            }
        }
        handler.postDelayed(tickRunnable!!, 1000L)
    }

    private fun stopTimer() {
        // Removing the pending post ends the chain, because the runnable reposts itself only when
        // it runs.
        tickRunnable?.let { handler.removeCallbacks(it) }
        tickRunnable = null
    }

    /**
     * Form encoding, so a space becomes '+'.
     */
    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")

    private fun sendEvent(event: String, position: Double, status: String) {
        // Every event refreshes or renews the session.
        val sid = getOrRefreshSid()
        val params = buildString {
            append("event=$event")
            append("&dataset=${enc(datasetId)}")
            append("&cid=${enc(contentId)}")
            append("&channel=${enc(channel)}")
            append("&pageType=${enc(pageType)}")
            append("&sysEnv=${enc(sysEnv)}")
            append("&secsPlayed=$secsPlayed")
            append("&playerStatus=$status")
            // toInt drops the fraction, so 12.9 becomes 12.
            append("&currentPosition=${position.toInt()}")
            append("&did=$did")
            append("&sid=$sid")
            // The current millisecond value makes each URL unique.
            append("&cb=${System.currentTimeMillis()}")
            val resolvedUserId = userId?.takeIf { it.isNotBlank() }
            if (resolvedUserId != null) append("&uid=${enc(resolvedUserId)}")
        }
        val url = "$trackUrl?$params"
        Log.d(TAG, "Sending event: $event | $url")

        // Each event gets its own thread, so beacons can arrive out of order.
        Thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                // Only the request is sent (connect() alone sends none) and the status read; the
                // response body is not read.
                connection.responseCode
                connection.disconnect()
            } catch (e: Exception) {
                // A failure is only logged; the event is not retried.
                Log.w(TAG, "Failed to send event $event: ${e.message}")
            }
        }.start()
    }
}
