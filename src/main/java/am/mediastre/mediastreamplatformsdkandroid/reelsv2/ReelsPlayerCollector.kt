/*
 * Queues playback analytics events as JSON objects and posts them in batches to a metrics
 * endpoint. Each add method builds a data object with fillBasicData, wraps it with a name, stamps
 * it with addDateAndAccount and appends it to the shared eventsJsonArray queue. startCollector
 * starts a Timer whose CollectorTask posts track to the main looper every 20 seconds. track
 * samples playing and buffering state, then, if the queue is non-empty and the network reports
 * internet capability, launches sendData on an IO scope. On success only the events that were sent
 * leave the queue, and release stops the timer, cancels the scope and drops the queue.
 */
package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig
import am.mediastre.mediastreamplatformsdkandroid.api.ApiService
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.upstream.BandwidthMeter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Analytics collector for reels playback.
 */
class ReelsPlayerCollector(
    private val exoPlayer: ExoPlayer,
    private val context: Context,
    private val playbackId: String?,
    private val sessionId: String?,
    private val uniqueId: String?,
    private val accountId: String?,
    private val contentId: String,
    private val environment: MediastreamPlayerConfig.Environment,
    private val bandwidthMeter: BandwidthMeter
) {
    /**
     * Chosen once in init: DEV sends to the dev host, and every other environment sends to the
     * prod host. Setting: the system property mediastream.metrics_url sends the events to another
     * server (tests: one on this machine).
     */
    private var TRACK_HOST = ""
    private val TRACK_HOST_PROD = "https://metrics.example/inbound/v1/event/register/"
    private val TRACK_HOST_DEV =
        "https://inbound-metrics.dev.example/inbound/v1/event/register/"
    /**
     * Used as both the initial delay and the period, so the first tick comes 20 s after
     * startCollector rather than at once.
     */
    private val PING_INTERVAL_SECONDS = 20

    /**
     * Epoch-millisecond start of the current buffering span, compared against
     * System.currentTimeMillis in track.
     */
    private var bufferingInit: Long = 0
    /**
     * Last currentTime passed to addPlayingEvent; because it starts at 0, the first playing event
     * reports the whole value as relative time.
     */
    private var previousCurrentTime: Long = 0
    /**
     * Non-null only while pinging, which makes startCollector and stopCollector safe to repeat.
     */
    private var collectorTimer: Timer? = null

    /**
     * Pending event queue; sendData and release replace it with a new array rather than clearing
     * it in place.
     */
    internal var eventsJsonArray = JSONArray()

    /**
     * SupervisorJob keeps one failed send from cancelling the scope for later sends; release
     * cancels the scope.
     */
    private val collectorScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    internal val TAG = "ANALYTICSREEL"

    init {
        // The system property, when set, overrides the environment choice entirely.
        TRACK_HOST = System.getProperty("mediastream.metrics_url") ?: when (environment) {
            MediastreamPlayerConfig.Environment.DEV -> TRACK_HOST_DEV
            else -> TRACK_HOST_PROD
        }

        Log.w(
            TAG,
            "Collector initialized | Content: $contentId | PID: $playbackId | SID: $sessionId"
        )
    }

    /**
     * With a null time, org.json's put removes the key, so player_loading_time is simply absent
     * from the payload.
     */
    fun addPlayerLoadEvent(time: Long?) {
        try {
            // If fillBasicData hits a JSONException it returns null and the event is dropped
            // rather than queued half-built.
            val eventObjectBase = fillBasicData(JSONObject()) ?: return
            eventObjectBase.put("player_loading_time", time)

            val eventObject = JSONObject()
            eventObject.put("name", "player_loaded")
            eventObject.put("data", eventObjectBase)
            addDateAndAccount(eventObject)
            eventsJsonArray.put(eventObject)

            Log.w(TAG, "Event: player_loaded | Content: $contentId | Load time: ${time}ms")
        } catch (e: JSONException) {
            Log.e(TAG, "Error adding player_loaded event", e)
        }
    }

    fun addPlayEvent(position: Long) {
        try {
            val eventObjectBase = fillBasicData(JSONObject()) ?: return
            // Negative positions are clamped, e.g. -50 becomes 0.
            eventObjectBase.put("position", position.coerceAtLeast(0L))

            val eventObject = JSONObject()
            eventObject.put("name", "play")
            eventObject.put("data", eventObjectBase)
            addDateAndAccount(eventObject)
            eventsJsonArray.put(eventObject)

            Log.w(TAG, "Event: play | Content: $contentId | Position: ${position}ms")
        } catch (e: JSONException) {
            Log.e(TAG, "Error adding play event", e)
        }
    }

    fun addPauseEvent(position: Long) {
        try {
            val eventObjectBase = fillBasicData(JSONObject()) ?: return
            eventObjectBase.put("position", position.coerceAtLeast(0L))

            val eventObject = JSONObject()
            eventObject.put("name", "pause")
            eventObject.put("data", eventObjectBase)
            addDateAndAccount(eventObject)
            eventsJsonArray.put(eventObject)

            Log.w(TAG, "Event: pause | Content: $contentId | Position: ${position}ms")
        } catch (e: JSONException) {
            Log.e(TAG, "Error adding pause event", e)
        }
    }

    fun addContentEndEvent(position: Long?) {
        try {
            val eventObjectBase = fillBasicData(JSONObject()) ?: return
            // Unlike play and pause, no clamping here; a null position leaves the key out.
            eventObjectBase.put("position", position)

            val eventObject = JSONObject()
            eventObject.put("name", "content_end")
            eventObject.put("data", eventObjectBase)
            addDateAndAccount(eventObject)
            eventsJsonArray.put(eventObject)

            Log.w(TAG, "Event: content_end | Content: $contentId | Position: ${position}ms")
        } catch (e: JSONException) {
            Log.e(TAG, "Error adding content_end event", e)
        }
    }

    /**
     * currentTime only drives relative_streamed_time; the reported position is read fresh from the
     * player.
     */
    fun addPlayingEvent(currentTime: Long) {
        try {
            val position = exoPlayer.currentPosition
            val eventObjectBase = fillBasicData(JSONObject())
            if (eventObjectBase != null) {
                eventObjectBase.put("position", position)

                // Example: the previous tick passed 15000 and this one passes 35000, so
                // relative_streamed_time is 20000.
                val relativeTime = currentTime - previousCurrentTime
                previousCurrentTime = currentTime
                eventObjectBase.put("relative_streamed_time", relativeTime)
                eventObjectBase.put("duration", exoPlayer.duration)

                val videoFormat = exoPlayer.videoFormat
                val resolution =
                    if (videoFormat != null) "${videoFormat.width}x${videoFormat.height}" else "unknown"
                eventObjectBase.put("content_resolution", resolution)

                val rDisplayMetrics = context.resources.displayMetrics
                val screenResolution =
                    "${rDisplayMetrics.widthPixels}x${rDisplayMetrics.heightPixels}"
                eventObjectBase.put("screen_resolution", screenResolution)
                // Without a video format, 0 is reported instead of leaving the key out.
                eventObjectBase.put("content_video_bitrate", videoFormat?.bitrate ?: 0)

                // A failing bandwidth estimate reports 0 instead of losing the whole playing
                // event.
                val bandwidth = try {
                    bandwidthMeter.bitrateEstimate
                } catch (e: Exception) {
                    0L
                }
                eventObjectBase.put("bandwidth", bandwidth)

                val eventObject = JSONObject()
                eventObject.put("name", "playing")
                eventObject.put("data", eventObjectBase)
                addDateAndAccount(eventObject)
                eventsJsonArray.put(eventObject)

                Log.w(TAG, "Event: playing | Content: $contentId | Position: ${position}ms")
            }
        } catch (e: JSONException) {
            Log.e(TAG, "Error adding playing event", e)
        }
    }

    fun addBufferingEvent(position: Long?, bufferingTime: Long?) {
        try {
            val eventObjectBase = fillBasicData(JSONObject()) ?: return
            eventObjectBase.put("position", position)
            eventObjectBase.put("buffering_time", bufferingTime)

            val eventObject = JSONObject()
            eventObject.put("name", "buffering")
            eventObject.put("data", eventObjectBase)
            addDateAndAccount(eventObject)
            eventsJsonArray.put(eventObject)

            Log.w(
                TAG,
                "Event: buffering | Content: $contentId | Position: ${position}ms | Duration: ${bufferingTime}ms"
            )
        } catch (e: JSONException) {
            Log.e(TAG, "Error adding buffering event", e)
        }
    }

    fun addSeekEvent(position: Long?, fromPosition: Long?) {
        try {
            val eventObjectBase = fillBasicData(JSONObject()) ?: return
            eventObjectBase.put("position", position)
            eventObjectBase.put("from_position", fromPosition)

            val eventObject = JSONObject()
            eventObject.put("name", "seek")
            eventObject.put("data", eventObjectBase)
            addDateAndAccount(eventObject)
            eventsJsonArray.put(eventObject)

            Log.w(
                TAG,
                "Event: seek | Content: $contentId | From: ${fromPosition}ms \u2192 To: ${position}ms"
            )
        } catch (e: JSONException) {
            Log.e(TAG, "Error adding seek event", e)
        }
    }

    /**
     * Public entry point; the only other step besides stopping is release.
     */
    fun startCollector() {
        startCollectorPing()
    }

    fun stopCollector() {
        stopCollectorPing()
    }

    private fun startCollectorPing() {
        try {
            // The null check keeps repeated calls from stacking several timers that would each
            // send.
            if (collectorTimer == null) {
                collectorTimer = Timer()
                collectorTimer?.schedule(
                    CollectorTask(),
                    PING_INTERVAL_SECONDS * 1000L,
                    PING_INTERVAL_SECONDS * 1000L
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error starting collector timer", e)
        }
    }

    private fun stopCollectorPing() {
        try {
            if (collectorTimer != null) {
                // A cancelled Timer cannot be rescheduled, so the field is nulled and
                // startCollector builds a new one.
                collectorTimer?.cancel()
                collectorTimer?.purge()
                collectorTimer = null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping collector timer", e)
        }
    }

    /**
     * Runs on the main thread via CollectorTask; the playing and buffering samples are queued
     * before the send check so they go out in the same batch.
     */
    fun track() {
        try {
            if (exoPlayer.isPlaying) {
                addPlayingEvent(exoPlayer.currentPosition)
            }

            if (exoPlayer.playbackState == Player.STATE_BUFFERING) {
                // Example: bufferingInit 1000 and now 21000 gives 20000 ms; resetting it
                // afterwards makes the next tick report only its own interval.
                val bufferingTime = System.currentTimeMillis() - bufferingInit
                addBufferingEvent(exoPlayer.currentPosition, bufferingTime)
                bufferingInit = System.currentTimeMillis()
            }

            if (eventsJsonArray.length() > 0) {
                if (isNetworkAvailable(context)) {
                    // Fills in a date only for events that lack one, before the batch is
                    // serialized.
                    updateDateField()
                    val data = JSONObject()
                    // This puts the live queue itself into the payload, which is why sendData
                    // copies it first.
                    data.put("data", eventsJsonArray)
                    collectorScope.launch {
                        sendData(data)
                    }
                } else {
                    Log.w(TAG, "Network offline, ${eventsJsonArray.length()} events queued")
                }
            }
        } catch (e: JSONException) {
            Log.e(TAG, "Error tracking events", e)
        }
    }

    private suspend fun sendData(data: JSONObject) {
        withContext(Dispatchers.IO) {
            try {
                // The events in this send, taken apart from the queue, which the player keeps
                // filling while the request is in flight.
                val sent = data.getJSONArray("data").let { a -> List(a.length()) { a.get(it) } }
                // Swapping in the snapshot means later appends to the queue cannot change what
                // gets serialized.
                data.put("data", JSONArray(sent))
                val body = data.toString().toRequestBody("application/json".toMediaType())
                // A new ApiService is built from the environment URL on every send, while the
                // event path comes from TRACK_HOST.
                val apiService = ApiService(environment.url)
                val response = apiService.setEvent(TRACK_HOST, body)

                // Success takes the events that went out off the queue, and those added meanwhile
                // stay. Otherwise the queue is kept and resent with any new events on a later tick.
                if (response.isSuccessful) {
                    Log.w(
                        TAG,
                        "Sent ${eventsJsonArray.length()} events to server | Content: $contentId"
                    )
                    // Removal matches by identity, not content, so two equal-looking events are
                    // told apart. Example: queue [A, B] is sent, C arrives during the request, and
                    // afterwards the queue is [C].
                    eventsJsonArray = JSONArray(List(eventsJsonArray.length()) { eventsJsonArray.get(it) }.filter { e -> sent.none { it === e } })
                } else {
                    Log.e(
                        TAG,
                        "Failed to send events | Code: ${response.code()} | ${eventsJsonArray.length()} events queued | Content: $contentId"
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error sending analytics data", e)
            }
        }
    }

    /**
     * Adds a timestamp and each id only when it is non-null and non-empty; it returns null on
     * failure so callers skip the event.
     */
    private fun fillBasicData(eventObject: JSONObject): JSONObject? {
        return try {
            eventObject.put("timestamp", getFormatedCurrentDate())
            playbackId.let { if (!it.isNullOrEmpty()) eventObject.put("playback_id", playbackId) }
            sessionId.let { if (!it.isNullOrEmpty()) eventObject.put("session_id", sessionId) }
            uniqueId.let { if (!it.isNullOrEmpty()) eventObject.put("unique_id", uniqueId) }
            eventObject
        } catch (e: JSONException) {
            Log.e(TAG, "Error filling basic data", e)
            null
        }
    }

    /**
     * A null accountId removes the account_id key; contentId is non-nullable, so content_id is
     * always present.
     */
    private fun addDateAndAccount(eventObject: JSONObject) {
        try {
            eventObject.put("date", getFormatedCurrentDate())
            eventObject.put("account_id", accountId)
            eventObject.put("content_id", contentId)
        } catch (e: JSONException) {
            Log.e(TAG, "Error adding date and account", e)
        }
    }

    /**
     * A fresh formatter per call avoids sharing SimpleDateFormat across the main and IO threads;
     * in UTC the Z pattern prints the offset as +0000.
     */
    private fun getFormatedCurrentDate(): String {
        val date = Calendar.getInstance().time
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(date)
    }

    /**
     * optString returns an empty string for a missing key, so this only fills events whose date
     * was never set or is empty.
     */
    private fun updateDateField() {
        val formattedDate = getFormatedCurrentDate()
        for (i in 0 until eventsJsonArray.length()) {
            val event = eventsJsonArray.getJSONObject(i)
            val dateValue = event.optString("date")
            if (dateValue.isEmpty()) {
                event.put("date", formattedDate)
            }
        }
    }

    /**
     * Any exception, missing active network or missing internet capability counts as offline,
     * which keeps events queued for a later tick.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork ?: return false
            val networkCapabilities =
                connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Moves work off the Timer's background thread so track reads the player from the main looper.
     */
    private fun runOnUiThread(theRunnable: Runnable) {
        Handler(Looper.getMainLooper()).post(theRunnable)
    }

    /**
     * The caller marks when buffering began, in epoch milliseconds.
     */
    fun setBufferingInit(time: Long) {
        bufferingInit = time
    }

    /**
     * The timer is stopped before the scope is cancelled so no new tick launches work into a dead
     * scope; queued events are then discarded unsent.
     */
    fun release() {
        try {
            stopCollector()
            collectorScope.cancel()
            eventsJsonArray = JSONArray()

            Log.w(TAG, "Collector released | Content: $contentId")
        } catch (e: Exception) {
            Log.e(TAG, "Error releasing collector", e)
        }
    }

    /**
     * Runs on the Timer's own thread and only hops to the main looper, doing no work itself.
     */
    inner class CollectorTask : TimerTask() {
        override fun run() = runOnUiThread(Runnable {
            track()
        })
    }
}
