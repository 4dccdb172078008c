/*
 * Queues playback analytics events as JSON objects and periodically posts them to a metrics
 * endpoint. Each add method builds a "data" object through fillBasicData, stamps the event with
 * addDateAndAccount and appends it to eventsJsonArray, the shared queue. A Timer fires every 20
 * seconds and posts track() to the main looper. track() adds playing and buffering events from the
 * player's current state, then launches sendData on the IO dispatcher. A successful response
 * removes only the events that went out, while a failure leaves the queue intact for the next
 * ping.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import am.mediastre.mediastreamplatformsdkandroid.api.ApiService
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MediastreamPlayerCollector {

    /**
     * Null when no ping is scheduled; startCollectorPing and stopCollectorPing test it so that at
     * most one Timer exists at a time.
     */
    private var collectorTimer: Timer? = null
    /**
     * Empty until the three-argument constructor runs; sendData passes it to setEvent as the event
     * address.
     */
    internal var TRACK_HOST = ""
    private val TRACK_HOST_PROD = "https://metrics.mdstrm.com/inbound/v1/event/register/"
    private val TRACK_HOST_DEV = "https://inbound-metrics-dot-dev-platform-241316.appspot.com/inbound/v1/event/register/"

    private val PING_INTERVAL_SECONDS = 20
    /**
     * Pending events, appended to on the main thread and replaced from the IO thread after a
     * successful send.
     */
    internal  var eventsJsonArray = JSONArray()

    internal val TAG = "MP-Debug"

    private var mdstrm:MediastreamPlayer? = null
    private var config:MediastreamPlayerConfig? = null
    private var msContentId: String? = null

    /**
     * Leaves the player null and starts no timer; with no player, fillBasicData returns null, so
     * every add method queues nothing.
     */
    constructor()

    /**
     * Stores player, config and content ID, picks the event host once and starts the ping right
     * away.
     */
    constructor(player:MediastreamPlayer, config: MediastreamPlayerConfig, contentId: String?) {
        mdstrm = player
        this.config = config
        // The event host is fixed here. setNewConfig() does not change it. Setting: the system
        // property mediastream.metrics_url sends the events to another server (tests: one on this
        // machine)
        TRACK_HOST = System.getProperty("mediastream.metrics_url") ?: if (config.environment == MediastreamPlayerConfig.Environment.DEV) {
            TRACK_HOST_DEV
        } else {
            TRACK_HOST_PROD
        }
        msContentId = contentId
        startCollector()
    }

    /**
     * Later events use the new config and content ID; a null config leaves account_id out of
     * events and makes isLocalSource false.
     */
    fun setNewConfig(config:MediastreamPlayerConfig?, contentId: String?) {
        this.config = config
        this.msContentId = contentId
    }

    fun addPlayerLoadEvent(time:Long?) {
        try {
            // Events are skipped whenever the config has a src; the same check opens every add
            // method and track().
            if (isLocalSource()) return
            val eventObject = JSONObject()
            // A null result means a required player ID is missing, and the event is dropped
            // without being queued.
            val data = fillBasicData(JSONObject()) ?: return
            // A null time leaves the key out, since org.json's put with a null value removes the
            // mapping rather than storing null.
            data.put("player_loading_time", time)
            eventObject.put("name", "player_loaded")
            eventObject.put("data", data)
            addDateAndAccount(eventObject)
            eventsJsonArray.put(eventObject)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    fun addPlayEvent(position:Long) {
        try {
            if (isLocalSource()) return
            val eventObject = JSONObject()
            val data = fillBasicData(JSONObject()) ?: return
            // Negative positions are clamped, so -500 is sent as 0.
            data.put("position", if (position < 0) 0L else position)
            eventObject.put("name", "play")
            eventObject.put("data", data)
            addDateAndAccount(eventObject)
            eventsJsonArray.put(eventObject)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    fun addPauseEvent(position:Long) {
        try {
            if (isLocalSource()) return
            val eventObject = JSONObject()
            val data = fillBasicData(JSONObject()) ?: return
            data.put("position", if (position < 0) 0L else position)
            eventObject.put("name", "pause")
            eventObject.put("data", data)
            addDateAndAccount(eventObject)
            eventsJsonArray.put(eventObject)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    fun addContentEndEvent(position:Long?) {
        try {
            if (isLocalSource()) return
            val eventObject = JSONObject()
            val data = fillBasicData(JSONObject()) ?: return
            // The caller in addPlayingEvent passes the player's duration here, so the end event
            // reports the full length as its position.
            data.put("position", position)
            eventObject.put("name", "content_end")
            eventObject.put("data", data)
            addDateAndAccount(eventObject)
            eventsJsonArray.put(eventObject)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Queues a playing event from the player's state, then queues a pause, end or seek event
     * according to anotherEvent. PAUSE and ENDED also call track(), so the queue is sent at once
     * rather than at the next ping.
     */
    fun addPlayingEvent(currentTime:Long, anotherEvent:EventName) {
        try {
            if (isLocalSource()) return
            // With no player, or while an ad is playing, no playing event is queued, so ad time is
            // not counted as streamed time.
            if (mdstrm?.msPlayer == null) return
            val currentTimeMill = mdstrm?.fixedCurrentTime ?: 0L
            if (mdstrm?.msPlayer?.isPlayingAd == true) return
            val eventObject = JSONObject()
            val data = fillBasicData(JSONObject()) ?: return
            if (mdstrm?.currentMediaConfig?.type == MediastreamPlayerConfig.VideoTypes.VOD) {
                data.put("position", currentTimeMill)
                // relative_streamed_time is the gap since the previous call: a previousCurrentTime
                // of 40000 and a currentTime of 60000 give 20000, and 60000 becomes the new base.
                val relativeTime = currentTime - mdstrm?.previousCurrentTime!!
                mdstrm?.previousCurrentTime = currentTime
                data.put("relative_streamed_time", relativeTime)
                data.put("duration", mdstrm?.msPlayer?.duration)
                data.put("content_resolution", mdstrm?.resolution)
                data.put("screen_resolution", mdstrm?.screenResolution)
            } else if (mdstrm?.currentMediaConfig?.type == MediastreamPlayerConfig.VideoTypes.LIVE) {
                // For live content, position is the time within the window: a currentPosition of
                // 125000 with a period positionInWindowMs of 5000 gives 120000.
                var timeInWindow: Long? =  mdstrm?.msPlayer?.currentPosition
                val timeline = mdstrm?.msPlayer?.currentTimeline
                // With an empty timeline the event is still queued, carrying only basic data,
                // bitrate and bandwidth, and previousCurrentTime is not advanced.
                if (timeline != null && !timeline.isEmpty) {
                    if (mdstrm?.msPlayer?.currentPeriodIndex != null) {
                        if (mdstrm?.period != null) {
                            timeInWindow = timeInWindow?.minus(timeline.getPeriod(mdstrm?.msPlayer?.currentPeriodIndex!!, mdstrm?.period!!).positionInWindowMs)
                        }
                    }
                    data.put("position", timeInWindow)
                    val relativeTime = currentTime - mdstrm?.previousCurrentTime!!
                    mdstrm?.previousCurrentTime = currentTime
                    data.put("relative_streamed_time", relativeTime)
                    data.put("content_resolution", mdstrm?.resolution)
                    data.put("screen_resolution", mdstrm?.screenResolution)
                }
            }
            // Audio players report the bitrate under the audio key, and all others under the video
            // key.
            if (mdstrm?.currentMediaConfig?.playerType == MediastreamPlayerConfig.PlayerType.AUDIO) {
                data.put("content_audio_bitrate", mdstrm?.bitrate)
            } else {
                data.put("content_video_bitrate", mdstrm?.bitrate)
            }
            data.put("bandwidth", mdstrm?.bandwidth)
            eventObject.put("name", "playing")
            eventObject.put("data", data)
            addDateAndAccount(eventObject)
            eventsJsonArray.put(eventObject)

            // SEEK queues its event but waits for the next ping to send it; NONE adds nothing
            // further.
            when(anotherEvent) {
                EventName.PAUSE -> {
                    addPauseEvent(currentTimeMill)
                    track()
                }
                EventName.ENDED -> {
                    addContentEndEvent(mdstrm?.msPlayer?.duration)
                    track()
                }
                EventName.SEEK -> {
                    // The player's position after the seek is the target, and currentTime is
                    // recorded as from_position.
                    addSeekEvent(mdstrm?.msPlayer?.currentPosition, currentTime)
                }
                else -> {}
            }
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }
    /**
     * Posts through a new Handler on the main looper, so the runnable runs later on the main
     * thread, not inline.
     */
    fun runOnUiThread(runnable: Runnable) {
        val handler = Handler(Looper.getMainLooper())
        handler.post(runnable)
    }

    /**
     * Both values may be null, in which case their keys are absent from data.
     */
    fun addBufferingEvent(position:Long?, bufferingTime:Long?) {
        try {
            if (isLocalSource()) return
            val eventObject = JSONObject()
            val data = fillBasicData(JSONObject()) ?: return
            data.put("position", position)
            data.put("buffering_time", bufferingTime)
            eventObject.put("name", "buffering")
            eventObject.put("data", data)
            addDateAndAccount(eventObject)
            eventsJsonArray.put(eventObject)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    fun addSeekEvent(position:Long?, fromPosition:Long?) {
        try {
            if (isLocalSource()) return
            val eventObject = JSONObject()
            val data = fillBasicData(JSONObject()) ?: return
            data.put("position", position)
            data.put("from_position", fromPosition)
            eventObject.put("name", "seek")
            eventObject.put("data", data)
            addDateAndAccount(eventObject)
            eventsJsonArray.put(eventObject)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    fun startCollector() {
        startCollectorPing()
    }

    /**
     * Stops the ping only; queued events stay until a later track() call sends them.
     */
    fun stopCollector() {
        stopCollectorPing()
    }
    /**
     * Adds timestamp, IDs and an optional profile_id to data and returns the same object. Returns
     * null if the playback, session or unique ID is missing or a put throws.
     */
    private fun fillBasicData(data:JSONObject): JSONObject? {
        try {
            val playbackId = mdstrm?.getPBId()
            val sessionId = mdstrm?.sId
            val uniqueId = mdstrm?.uId
            val profileID = config?.profileID
            
            // Check if all required values are available
            if (playbackId == null || sessionId == null || uniqueId == null) {
                if (config?.isDebug == true) {
                    Log.w(TAG, "fillBasicData: Missing required IDs - playbackId: $playbackId, sessionId: $sessionId, uniqueId: $uniqueId")
                }
                return null
            }
            
            // profile_id is written only when the config has one.
            if (profileID != null) {
                data.put("profile_id", profileID)
            }
            val currentDate = getFormatedCurrentDate()
            data.put("timestamp", currentDate)
            data.put("playback_id", playbackId)
            data.put("session_id", sessionId)
            data.put("unique_id", uniqueId)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
            return null
        }
        return data
    }

    /**
     * Adds date, account_id and content_id at the event's top level, outside data; content_id
     * falls back to config.id when no content ID was passed.
     */
    private fun addDateAndAccount(eventJSON:JSONObject) {
        val contentId = msContentId ?: config?.id
        try {
            val currentTime = getFormatedCurrentDate()
            eventJSON.put("date", currentTime)
            eventJSON.put("account_id", config?.accountID)
            eventJSON.put("content_id", contentId)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Formats the current time in UTC at second precision, with the Z pattern writing the offset
     * as +0000.
     */
    fun getFormatedCurrentDate(): String {
        val currentTime = Calendar.getInstance().time
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(currentTime)
    }

    private fun startCollectorPing() {
        try {
            if (collectorTimer == null) {
                collectorTimer = Timer()
                // The first ping comes after 20000 ms and then every 20000 ms; the null check
                // stops a second call from scheduling a duplicate timer.
                collectorTimer?.schedule(CollectorTask(), (PING_INTERVAL_SECONDS * 1000).toLong(), (PING_INTERVAL_SECONDS * 1000).toLong())
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    private fun stopCollectorPing() {
        try {
            if (collectorTimer != null) {
                collectorTimer?.cancel()
                collectorTimer?.purge()
                // A cancelled Timer can't schedule again, so the field is cleared to let
                // startCollectorPing create a fresh one.
                collectorTimer = null
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Any exception while querying connectivity is reported as no network, so track() keeps the
     * events queued.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo!!.isConnected
        } catch (e: Exception) {
            return false
        }
    }

    private fun isLocalSource(): Boolean {
        return (config?.src != null)
    }

    /**
     * The timer calls it, and so does addPlayingEvent on pause or end. A null config passes the
     * trackEnable check, since only an explicit false stops tracking.
     */
    fun track() {
        try {
            if (config?.trackEnable == false) return
            if (isLocalSource()) return

            val payload =  JSONObject()
            if (mdstrm?.isPlaying == true) {
                if (mdstrm?.currentMediaConfig?.type == MediastreamPlayerConfig.VideoTypes.VOD) {
                    // VOD passes fixedCurrentTime, so relative_streamed_time counts from the
                    // previous playing event.
                    mdstrm?.let { addPlayingEvent(it.fixedCurrentTime, EventName.NONE) }
                } else if (mdstrm?.currentMediaConfig?.type == MediastreamPlayerConfig.VideoTypes.LIVE) {
                    // Handle live content
                    var timeInWindow: Long? =  mdstrm?.msPlayer?.currentPosition
                    val timeline = mdstrm?.msPlayer?.currentTimeline
                    if (timeline != null && !timeline.isEmpty) {
                        if (timeInWindow != null) {
                            if (mdstrm?.msPlayer?.currentPeriodIndex != null) {
                                if (mdstrm?.period != null) {
                                    timeInWindow = timeInWindow.minus(timeline.getPeriod(mdstrm?.msPlayer?.currentPeriodIndex!!, mdstrm?.period!!).positionInWindowMs)
                                }
                            }
                        }
                        // Track live position if available
                        if (timeInWindow != null) {
                            // Live passes the window time as currentTime, so
                            // relative_streamed_time is measured on that scale too.
                            addPlayingEvent(timeInWindow, EventName.NONE)
                        }
                    }
                }
            }

            if (mdstrm?.isBuffering == true) {
                // Reports buffering time since the last mark: a bufferingInit of 1000 and a
                // current time of 21000 give 20000. The mark is then reset, so the next ping
                // reports only the new stretch.
                val diff = System.currentTimeMillis() - mdstrm?.bufferingInit!!
                addBufferingEvent(mdstrm?.currentPosition, diff)
                mdstrm?.bufferingInit = System.currentTimeMillis()
            }

            Log.w(TAG, "AnalyticsTrack: $eventsJsonArray")

            // Sending needs a non-empty queue, a player context and a connected network; otherwise
            // the events stay queued.
            if (eventsJsonArray.length() > 0) {
                val context = mdstrm?.getPlayerContext()
                if (context != null) {
                    if (isNetworkAvailable(context)) {
                        // Fills in any event that lacks a date before the queue is placed in the
                        // payload under data.
                        updateDateField()
                        payload.put("data", eventsJsonArray)
                        // The send is launched on GlobalScope, so it is not tied to the player's
                        // lifetime, and track() returns before the request ends.
                        GlobalScope.launch {
                            sendData(payload)
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * optString returns an empty string for a missing key, so events with no date, or an empty
     * one, get the send time.
     */
    private fun updateDateField() {
        val date = getFormatedCurrentDate()
        var jsonDate: String
        for (i in 0 until eventsJsonArray.length()) {
            val event = eventsJsonArray.getJSONObject(i)
            jsonDate = event.optString("date")
            if (jsonDate == "") {
                event.put("date", date)
            }
        }
    }

    private suspend fun sendData(data:JSONObject) {
        withContext(Dispatchers.IO) {
            try {
                // The events in this send, taken apart from the queue, which the main thread
                // keeps filling while the request is in flight.
                val sent = data.getJSONArray("data").let { a -> List(a.length()) { a.get(it) } }
                data.put("data", JSONArray(sent))
                val jsonData = data.toString()
                Log.w(TAG, "jsonData: $jsonData")
                val requestBody = jsonData.toRequestBody("application/json".toMediaType())
                
                // Create ApiService with the environment URL
                val env = MediastreamPlayerConfig().environment
                val apiService = ApiService.invoke(env.url)
                
                // TRACK_HOST holds the full event endpoint URL
                val response = apiService.setEvent(TRACK_HOST, requestBody)
                
                if (response.isSuccessful) {
                    Log.w(TAG, response.toString())
                    // On success the events that went out leave the queue, and those queued
                    // meanwhile stay for the next ping. On any error the queue is kept, so the
                    // same events go out again on the next ping along with newer ones.
                    eventsJsonArray = JSONArray(List(eventsJsonArray.length()) { eventsJsonArray.get(it) }.filter { e -> sent.none { it === e } })
                } else {
                    Log.e(TAG, "API Error: ${response.errorBody()}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "API Error: $e")
            }
        }
    }

    /**
     * Runs on the Timer's thread and hands track() to the main thread.
     */
    inner class CollectorTask : TimerTask() {
        override fun run() {
            runOnUiThread {
                track()
            }
        }
    }

    /**
     * Follow-up actions for addPlayingEvent; NONE queues only the playing event.
     */
    enum class EventName {
        PAUSE, SEEK, ENDED, NONE
    }

}
