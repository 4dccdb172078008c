/*
 * Reports one player's video playback to Comscore streaming analytics. initialize reads the query
 * parameters of base_measurement_url, registers the c2 publisher ID, starts Analytics and creates
 * a StreamingAnalytics instance. Until initialize succeeds, every notify and metadata method
 * returns without sending anything. notifyPlaybackSessionCreated then opens a session and builds
 * its metadata from the parsed parameters, per-content values and custom labels. After that, play,
 * pause, buffer, seek, ad and end events are forwarded, with isPlaying suppressing repeated
 * content play or pause. release clears all state, so initialize must run again before more events
 * are sent.
 */
package am.mediastre.mediastreamplatformsdkandroid.analytics.comscore

import am.mediastre.mediastreamplatformsdkandroid.model.config.Comscore
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import android.content.Context
import android.net.Uri
import android.util.Log
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.comscore.streaming.ContentMetadata
import com.comscore.streaming.StreamingAnalytics

class ComscoreAnalyticsManager(private val context: Context) {

    companion object {
        const val TAG = "ComscoreAnalytics"
        private const val DEFAULT_APP_NAME = "MediastreamPlayer"
        private const val DEFAULT_MEDIA_PLAYER = "Mediastream/MobilePlayer"
        private const val MEDIA_VERSION = "1.0.0"

        // Comscore standard parameters
        private const val PARAM_C1 = "c1"
        private const val PARAM_C2 = "c2"
        private const val PARAM_NS_ST_MP = "ns_st_mp"
        private const val PARAM_NS_AP_AN = "ns_ap_an"

        // Content classification mapping
        private const val CONTENT_CLASS_SHORT = "vc11"  // < 10 minutes
        private const val CONTENT_CLASS_LONG = "vc12"   // >= 10 minutes
        private const val CONTENT_CLASS_LIVE = "vc13"   // Live content

        // Duration threshold for short vs long form (in milliseconds)
        private const val LONG_FORM_THRESHOLD_MS = 10 * 60 * 1000L // 10 minutes
    }

    private var streamingAnalytics: StreamingAnalytics? = null
    private var isInitialized = false
    /**
     * Records whether the last content event sent was play, so notifyPlay and notifyPause skip
     * repeats; notifyEnd and release clear it.
     */
    private var isPlaying = false
    /**
     * Holds the query parameters of base_measurement_url; they seed every metadata map and release
     * empties them.
     */
    private var comscoreParams: Map<String, String> = emptyMap()

    /**
     * Initialize Comscore with parsed parameters from base_measurement_url
     */
    fun initialize(
        comscoreConfig: Comscore?,
        comscoreCustoms: HashMap<String, String>?,
        mediaInfo: ConfigMain?
    ) {
        try {
            // Check if Comscore is enabled in the configuration
            if (comscoreConfig?.enabled != true) {
                Log.w(TAG, "Comscore analytics is disabled")
                return
            }

            // Get the full base_measurement_url
            val baseMeasurementUrl = comscoreConfig.base_measurement_url
            if (baseMeasurementUrl.isNullOrEmpty()) {
                Log.e(TAG, "Comscore base_measurement_url is required but not provided")
                return
            }

            // Parse URL parameters
            comscoreParams = parseUrlParameters(baseMeasurementUrl)
            // The map is also empty when parsing threw, since parseUrlParameters returns whatever
            // it had collected.
            if (comscoreParams.isEmpty()) {
                Log.e(TAG, "Failed to parse parameters from base_measurement_url")
                return
            }

            // Get Publisher ID from parsed parameters
            val publisherId = comscoreParams[PARAM_C2]
            if (publisherId.isNullOrEmpty()) {
                Log.e(TAG, "Publisher ID (c2) not found in base_measurement_url")
                return
            }

            // Configure Comscore
            val publisherConfig = PublisherConfiguration.Builder()
                .publisherId(publisherId)
                .build()

            val clientConfig = Analytics.getConfiguration()
            clientConfig.addClient(publisherConfig)

            // Set application name
            val applicationName = comscoreParams[PARAM_NS_AP_AN] ?: DEFAULT_APP_NAME
            clientConfig.setApplicationName(applicationName)

            // Start Comscore
            Analytics.start(context)

            // Create StreamingAnalytics instance
            streamingAnalytics = StreamingAnalytics()

            isInitialized = true
            Log.w(TAG, "Comscore analytics initialized successfully")
            Log.w(TAG, "Publisher ID: $publisherId, App Name: ${comscoreParams[PARAM_NS_AP_AN]}")
            Log.w(TAG, "Parsed parameters: $comscoreParams")

        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize Comscore analytics", e)
            isInitialized = false
        }
    }

    /**
     * Parse URL parameters from Comscore base_measurement_url
     * Extracts all query parameters as individual key-value pairs
     */
    private fun parseUrlParameters(url: String): Map<String, String> {
        val params = mutableMapOf<String, String>()

        try {
            val uri = Uri.parse(url)
            // Example: the query ?c1=2&c2=1234&ns_ap_an=App gives three entries; for a repeated
            // name, getQueryParameter returns only its first value.
            uri.queryParameterNames.forEach { paramName ->
                val paramValue = uri.getQueryParameter(paramName)
                if (paramValue != null) {
                    params[paramName] = paramValue
                }
            }

            Log.w(TAG, "Parsed ${params.size} parameters from URL")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse URL parameters", e)
        }

        return params
    }

    /**
     * Create a playback session for the content and apply its metadata
     */
    fun notifyPlaybackSessionCreated(
        mediaInfo: ConfigMain? = null,
        comscoreCustoms: HashMap<String, String>? = null,
        contentId: String? = null,
        contentType: String? = null,
        duration: Long = 0L
    ) {
        if (!isInitialized || streamingAnalytics == null) {
            Log.w(TAG, "Cannot create playback session - Comscore not initialized")
            return
        }

        try {
            // Create new playback session
            streamingAnalytics?.createPlaybackSession()

            // Set content metadata
            setContentMetadata(mediaInfo, comscoreCustoms, contentId, contentType, duration)

            Log.w(TAG, "Playback session created for content: $contentId, type: $contentType, duration: ${duration}ms")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create playback session", e)
        }
    }

    /**
     * Set content metadata using parsed parameters from base_measurement_url
     */
    fun setContentMetadata(
        mediaInfo: ConfigMain?,
        comscoreCustoms: HashMap<String, String>?,
        contentId: String?,
        contentType: String?,
        duration: Long = 0L
    ) {
        if (!isInitialized || streamingAnalytics == null) {
            Log.w(TAG, "Cannot set content metadata - Comscore not initialized")
            return
        }

        try {
            val metadataMap = mutableMapOf<String, String>()

            // Start with parsed parameters from base_measurement_url
            metadataMap.putAll(comscoreParams)

            // Add dynamic content parameters
            if (contentId != null) {
                metadataMap["ns_st_ci"] = contentId
            }

            if (contentType != null) {
                metadataMap["ns_st_ty"] = contentType.lowercase()
            }

            // Content length
            if (duration > 0) {
                metadataMap["ns_st_cl"] = duration.toString()
            }

            // Set content classification
            val contentClass = getContentClassification(contentType, duration)
            metadataMap["ns_st_ct"] = contentClass

            // Program info if available
            mediaInfo?.title?.let { title ->
                if (!metadataMap.containsKey("ns_st_pr")) {
                    metadataMap["ns_st_pr"] = title
                }
            }

            // Set default values if not present in parsed params
            if (!metadataMap.containsKey(PARAM_NS_ST_MP)) {
                metadataMap[PARAM_NS_ST_MP] = DEFAULT_MEDIA_PLAYER
            }

            if (!metadataMap.containsKey("ns_st_mv")) {
                metadataMap["ns_st_mv"] = MEDIA_VERSION
            }

            // Default part number
            if (!metadataMap.containsKey("ns_st_pn")) {
                metadataMap["ns_st_pn"] = "1"
            }

            // Add all comscore_customs parameters
            comscoreCustoms?.let {
                // Custom labels are copied last, so a custom ns_st_ct or ns_st_mp replaces the
                // computed or default value.
                metadataMap.putAll(it)
                Log.w(TAG, "Added ${it.size} custom parameters from comscore_customs")
            }

            // Build ContentMetadata
            val contentMetadata = ContentMetadata.Builder().apply {
                // Each entry is passed to its own customLabels call as a one-entry map.
                metadataMap.forEach { (key, value) ->
                    customLabels(
                        mapOf(key to value)
                    )
                }
            }.build()

            streamingAnalytics?.setMetadata(contentMetadata)

            Log.w(TAG, "Content metadata applied: $metadataMap")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to set content metadata", e)
        }
    }

    /**
     * Get content classification based on content type and duration
     */
    private fun getContentClassification(contentType: String?, duration: Long): String {
        // Live is checked first, so it wins regardless of duration. Examples: type "live" at
        // 3600000 ms gives vc13, and "vod" at 600000 ms gives vc12. "vod" at 599999 ms gives vc11,
        // and a null type falls through to the duration check.
        return when {
            contentType?.uppercase() == "LIVE" -> CONTENT_CLASS_LIVE
            duration >= LONG_FORM_THRESHOLD_MS -> CONTENT_CLASS_LONG
            else -> CONTENT_CLASS_SHORT
        }
    }

    /**
     * Notify Comscore of playback events
     */

    fun notifyPlay(position: Long) {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            // position is only logged; a second notifyPlay without a pause or end in between sends
            // nothing.
            if (!isPlaying) {
                streamingAnalytics?.notifyPlay()
                isPlaying = true
                Log.w(TAG, "Play event sent, position: ${position}ms")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send play event", e)
        }
    }

    fun notifyPause(position: Long) {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            if (isPlaying) {
                streamingAnalytics?.notifyPause()
                isPlaying = false
                Log.w(TAG, "Pause event sent, position: ${position}ms")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send pause event", e)
        }
    }

    fun notifyEnd() {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            streamingAnalytics?.notifyEnd()
            // Cleared even when the last event was pause, so the next notifyPlay is always sent.
            isPlaying = false
            Log.w(TAG, "End event sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send end event", e)
        }
    }

    fun notifyBufferStart() {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            streamingAnalytics?.notifyBufferStart()
            Log.w(TAG, "Buffer start event sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send buffer start event", e)
        }
    }

    fun notifyBufferStop() {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            streamingAnalytics?.notifyBufferStop()
            Log.w(TAG, "Buffer stop event sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send buffer stop event", e)
        }
    }

    fun notifySeekStart() {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            // Leaves isPlaying untouched.
            streamingAnalytics?.notifySeekStart()
            Log.w(TAG, "Seek start event sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send seek start event", e)
        }
    }

    /**
     * Notify Comscore of ad events
     */
    fun notifyAdStarted() {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            // An ad is reported as a playback-rate change on the content session rather than as a
            // separate session; notifyAdFinished sets the rate back to 1.0.
            streamingAnalytics?.notifyChangePlaybackRate(0.0f) // Pause content playback during ad
            Log.w(TAG, "Ad started event sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send ad started event", e)
        }
    }

    fun notifyAdFinished() {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            streamingAnalytics?.notifyChangePlaybackRate(1.0f) // Resume content playback
            Log.w(TAG, "Ad finished event sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send ad finished event", e)
        }
    }

    /**
     * Notify Comscore of ad-specific events
     */
    fun notifyAdPause() {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            // Unlike notifyPause and notifyPlay, the ad pause and resume calls neither read nor
            // update isPlaying.
            streamingAnalytics?.notifyPause()
            Log.w(TAG, "Ad pause event sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send ad pause event", e)
        }
    }

    fun notifyAdResume() {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            streamingAnalytics?.notifyPlay()
            Log.w(TAG, "Ad resume event sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send ad resume event", e)
        }
    }

    /**
     * Notify Comscore of replay event
     * Ends the current session and creates a new playback session
     */
    fun notifyReplay() {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            // End current session
            streamingAnalytics?.notifyEnd()

            // Create new playback session
            streamingAnalytics?.createPlaybackSession()

            Log.w(TAG, "Replay event sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send replay event", e)
        }
    }

    /**
     * Release Comscore while cleaning up
     */
    fun release() {
        try {
            // notifyEnd must run before the state below is cleared, because it returns early once
            // isInitialized is false.
            if (isInitialized && isPlaying) {
                notifyEnd()
            }

            // From here on, every notify method is a no-op until initialize succeeds again.
            streamingAnalytics = null
            isInitialized = false
            isPlaying = false
            comscoreParams = emptyMap()

            Log.w(TAG, "Comscore analytics released")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to release Comscore analytics", e)
        }
    }

    /**
     * Check if Comscore is ready to use
     */
    fun isReady(): Boolean {
        // The same condition guards every notify and metadata method.
        return isInitialized && streamingAnalytics != null
    }
}
