package com.lannolor.azteca.analytics.core.video

import com.lannolor.azteca.analytics.core.model.events.video.LiveWatchCountEvent
import com.lannolor.azteca.analytics.core.model.events.video.PlayerReadyEvent
import com.lannolor.azteca.analytics.core.model.events.video.VideoViewEvent
import com.lannolor.azteca.analytics.core.model.events.video.VodProgressEvent
import com.lannolor.azteca.analytics.core.utils.roundToHalfHour

/**
 * Represents a video playback session used to emit analytics events.
 *
 * This class aggregates metadata shared across various video-related events
 * such as player readiness, video view, progress, or live watch duration.
 *
 * By instantiating this class once and sharing it across your player lifecycle,
 * you ensure consistent metadata propagation without repeated parameter passing.
 *
 * @param contentType The type of content being watched (e.g. "video_vod", "video_live").
 * @param videoId Unique identifier of the video asset.
 * @param videoTitle Optional title of the video.
 * @param playlistTitle Optional playlist or series name.
 * @param channel Optional channel identifier.
 * @param program Optional program name (for live or VOD program segmentation).
 * @param section Optional section name where the video is viewed.
 * @param isRestricted Optional content rating or restriction tag.
 * @param countryCode Optional ISO country code.
 */
class VideoSession {
    /**
     * Fixed at construction, so every event built from one instance carries identical metadata.
     */
    private val contentType: String
    private val videoId: String
    private val videoTitle: String?
    private val playlistTitle: String?
    private val channel: String?
    private val program: String?
    private val section: String?
    private val isRestricted: String?
    private val countryCode: String?

    constructor(
        contentType: String,
        videoId: String,
        videoTitle: String? = null,
        playlistTitle: String? = null,
        channel: String? = null,
        program: String? = null,
        section: String? = null,
        isRestricted: String? = null,
        countryCode: String? = null
    ) {
        this.contentType = contentType
        this.videoId = videoId
        this.videoTitle = videoTitle
        this.playlistTitle = playlistTitle
        this.channel = channel
        this.program = program
        this.section = section
        this.isRestricted = isRestricted
        this.countryCode = countryCode
    }


    /**
     * Creates a [PlayerReadyEvent] with shared metadata.
     */
    fun playerReady(ts: Long, sessionId: String): PlayerReadyEvent =
        PlayerReadyEvent(ts, sessionId).apply {
            // The same nine fields are copied in each builder below. A new shared field must be
            // added to all four to keep the events consistent.
            contentType = this@VideoSession.contentType
            videoId = this@VideoSession.videoId
            videoTitle = this@VideoSession.videoTitle
            playlistTitle = this@VideoSession.playlistTitle
            channel = this@VideoSession.channel
            program = this@VideoSession.program
            section = this@VideoSession.section
            // The session's isRestricted value is stored in the event's isRestricted property.
            isRestricted = this@VideoSession.isRestricted
            countryCode = this@VideoSession.countryCode
        }

    /**
     * Creates a [VideoViewEvent] and fills both countryCode and videoStartTime.
     */
    fun videoView(ts: Long, sessionId: String): VideoViewEvent =

        VideoViewEvent(ts, sessionId).apply {
            contentType = this@VideoSession.contentType
            videoId = this@VideoSession.videoId
            videoTitle = this@VideoSession.videoTitle
            playlistTitle = this@VideoSession.playlistTitle
            channel = this@VideoSession.channel
            program = this@VideoSession.program
            section = this@VideoSession.section
            isRestricted = this@VideoSession.isRestricted
            countryCode = this@VideoSession.countryCode
            // Only the view event gets a start time. It is the local half-hour slot of ts. For
            // example, 11:16 gives "11:30" and 11:50 gives "12:00".
            videoStartTime = roundToHalfHour(ts)
        }

    /**
     * Creates a [VodProgressEvent] with the given progress percentage.
     */
    fun vodProgress(ts: Long, sessionId: String, pct: Int): VodProgressEvent =
        VodProgressEvent(pct.toString(), ts, sessionId).apply {
            // pct is passed to the event constructor as text, so 25 becomes "25". No range check
            // or duplicate check is done here.
            contentType = this@VideoSession.contentType
            videoId = this@VideoSession.videoId
            videoTitle = this@VideoSession.videoTitle
            playlistTitle = this@VideoSession.playlistTitle
            channel = this@VideoSession.channel
            program = this@VideoSession.program
            section = this@VideoSession.section
            isRestricted = this@VideoSession.isRestricted
            countryCode = this@VideoSession.countryCode
        }

    /**
     * Creates a [LiveWatchCountEvent] for the current live minute tick.
     */
    fun liveTick(ts: Long, sessionId: String, minutesWatched: Int): LiveWatchCountEvent =
        LiveWatchCountEvent(minutesWatched.toString(), ts, sessionId).apply {
            // minutesWatched is passed as text in the same way, so 3 becomes "3". The value is not
            // validated here.
            contentType = this@VideoSession.contentType
            videoId = this@VideoSession.videoId
            videoTitle = this@VideoSession.videoTitle
            playlistTitle = this@VideoSession.playlistTitle
            channel = this@VideoSession.channel
            program = this@VideoSession.program
            section = this@VideoSession.section
            isRestricted = this@VideoSession.isRestricted
            countryCode = this@VideoSession.countryCode
        }
}
