/*
 * Drives a clickable ad overlay for a DAI live stream using two timers. One timer periodically
 * fetches the stream's metadata JSON from the DAI host. The other checks the media-event queue
 * once a second, fed by addMediaEventToQueue. Each check consumes the head event and may set the
 * current ad key from the metadata's tags, which getClickthroughUrl resolves under the metadata's
 * ads. startPoller starts both timers, the stop methods and cancelServiceScope end them, and the
 * overlay only shows after setMediastreamPlayer supplies a player.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.api.ApiService

import android.os.Handler
import android.os.Looper
import android.util.Log

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class MediastreamDAIController {

    companion object {
        // Setting: the system property mediastream.dai_url sends the DAI requests to another
        // server (tests: one on this machine)
        internal val DAI_HOST: String get() = System.getProperty("mediastream.dai_url") ?: "https://dai.google.com"
    }

    private val TAG = MediastreamDAIController::class.java.name
    private var config: MediastreamDAIConfig? = null
    private var POLLING_FRECUENCY: Int = 10
    private var pollerInit: Boolean = false
    private var pollerTimer: Timer? = null

    private val VERIFY_MEDIA_FRECUENCY: Int = 1
    private var verifyMediaTimer: Timer? = null
    private var verifyMediaInit: Boolean = false

    private var currentAdKey: String? = null
    
    /**
     * Entries are read for a string "mediaId" and a long "timestamp"; they are removed from the
     * front on the main thread.
     */
    private val mediaIdsQueue: ArrayList<JSONObject> = arrayListOf()

    private val serviceScope = CoroutineScope(Dispatchers.Default)

    private var MEDIA_METADATA_URL: String? = null

    private var metadataJSON: JSONObject? = null

    private var mdstrm: MediastreamPlayer? = null

    private val VERIFY_UI_RETRIES = 3
    /**
     * Counts consecutive checks that found the queue empty; processing an event resets it to 0.
     */
    private var VERIFY_UI_CURRENT_RETRY = 0

    constructor()

    constructor(config: MediastreamDAIConfig) {
        this.config = config
        this.POLLING_FRECUENCY = config.polling_frequency
        // Example: assetKey "abc" and stream_id "s1" give DAI_HOST +
        // "/linear/v1/pa/event/abc/stream/s1/metadata".
        this.MEDIA_METADATA_URL = DAI_HOST + "/linear/v1/pa/event/" + config.assetKey + "/stream/"+ config.stream_id +"/metadata"
    }
    
    fun getFixedUrl(inheritQuery: String): String {
        var fixedDomain = "mdstrm.com/live-stream-gdai/${this.config?.id}"
        if (this.config?.environment == MediastreamDAIConfig.Environment.DEV) {
            fixedDomain = "develop.mdstrm.com/live-stream-gdai/${this.config?.id}"
        }
        return (this.config?.stream_manifest)!!.replace("dai.google.com", fixedDomain) + inheritQuery
    }

    fun setMediastreamPlayer(mdstrm: MediastreamPlayer?) {
        this.mdstrm = mdstrm
    }
    
    fun startPoller() {
        this@MediastreamDAIController.startPollerPing()
        this@MediastreamDAIController.startVerifyMediaPing()
    }

    fun addMediaEventToQueue(mediaEvent: JSONObject?) {
        mediaEvent?.let {
            mediaIdsQueue.add(it)
        }
    }

    fun stopPollerPing() {
        pollerTimer?.cancel()
        pollerTimer?.purge()
        pollerTimer = null
        // Clearing both the timer and the flag lets a later startPoller create a fresh timer.
        pollerInit = false
    }

    private fun startPollerPing() {
        try {
            // The guard keeps repeated startPoller calls from stacking timers.
            if (pollerTimer == null && pollerInit == false) {
                pollerInit = true
                pollerTimer = Timer()
                val timerFrec = config?.polling_frequency ?: 10
                // The first run waits one full period; polling_frequency 10 means fetches at 10 s,
                // 20 s, and so on.
                pollerTimer?.schedule(PollerTask(), timerFrec * 1000L, timerFrec * 1000L)
            }
        } catch (e: Exception) { }
    }

    fun stopVerifyMediaPing() {
        verifyMediaTimer?.cancel()
        verifyMediaTimer?.purge()
        verifyMediaTimer = null
        verifyMediaInit = false
    }

    private fun startVerifyMediaPing() {
        try {
            if (verifyMediaTimer == null && verifyMediaInit == false) {
                verifyMediaInit = true
                verifyMediaTimer = Timer()
                verifyMediaTimer?.schedule(
                    VerifyMediaTask(),
                    VERIFY_MEDIA_FRECUENCY * 1000L,
                    VERIFY_MEDIA_FRECUENCY * 1000L
                )
            }
        } catch (e: Exception) { }
    }

    internal suspend fun getMetaData() {
        if (MEDIA_METADATA_URL.isNullOrEmpty()) {
            return
        }

        withContext(Dispatchers.IO) {
            try {
                Log.w(" am. mediastre. mediastreamplatformsdkandroid. MediastreamPlayer ", "MEDIA_METADATA_URL: $MEDIA_METADATA_URL")
                // Failures are only logged, so metadataJSON keeps whatever it held before.
                val call = ApiService(MediastreamPlayerConfig().environment.url).getMetaData(MEDIA_METADATA_URL!!)
                if (call.isSuccessful) {
                    val data = call.body()?.string()
                    // An empty body also leaves the previous metadata in place.
                    if (!data.isNullOrEmpty()) metadataJSON = JSONObject(data)
                    Log.w(TAG, "metadataJSON: $metadataJSON")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error while get metadata: ${e.message}")
            }
        }
    }

    fun verifyMedia() {
        if (mediaIdsQueue.isEmpty()) {
            // Hide the clicker after several checks in a row without media events
            val currentRetry = synchronized(this) { ++VERIFY_UI_CURRENT_RETRY }
            if (currentRetry == VERIFY_UI_RETRIES) {
                mdstrm?.showDaiClickerView(false)
                currentAdKey = null
            }
            return
        }

        try {
            // The timer thread only tests emptiness; dequeuing and the overlay changes happen on
            // the main looper.
            runOnUiThread(Runnable {
                synchronized(this@MediastreamDAIController) { VERIFY_UI_CURRENT_RETRY = 0 }
                val currentMediaId = mediaIdsQueue.removeFirstOrNull()?.getString("mediaId")
                val nextMediaEventTime = mediaIdsQueue.firstOrNull()?.getLong("timestamp")
                var tmpAdKey: String? = null

                if (metadataJSON != null && mdstrm != null && mdstrm?.msPlayer != null) {
                    mdstrm?.showDaiClickerView(true)
                    // An ad key is chosen only once the next event's time has been reached; next
                    // timestamp 5000 with position 6000 selects tags[currentMediaId].ad.
                    if (nextMediaEventTime != null &&  nextMediaEventTime <= mdstrm?.msPlayer!!.currentPosition) {
                        tmpAdKey = metadataJSON?.optJSONObject("tags")?.optJSONObject(currentMediaId)?.optString("ad")
                    }
                }

                // Any event that does not meet the conditions clears the current ad key to null.
                currentAdKey = tmpAdKey
            })
        } catch (e: Exception) {
            Log.e(TAG, "Error: ${e.message}")
        }
        
    }

    private fun runOnUiThread(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }

    fun getClickthroughUrl(): String {
        if (currentAdKey != null) {
            // An unknown key or a missing field yields "", the same value returned when no ad is
            // active.
            return metadataJSON?.optJSONObject("ads")?.optJSONObject(currentAdKey!!)?.optString("clickthrough_url") ?: ""
        }

        return ""
    }

    fun cancelServiceScope() {
        serviceScope.cancel()
    }

    /**
     * Runs on the Timer thread and hands the fetch to serviceScope, so nothing is fetched after
     * cancelServiceScope.
     */
    inner class PollerTask(): TimerTask() {
        override fun run() {
            serviceScope.launch {
                getMetaData()
            }
        }
    }

    inner class VerifyMediaTask(): TimerTask() {
        override fun run() {
            verifyMedia()
        }
    }
}
