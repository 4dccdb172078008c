/*
 * Feeds VideoAnalyticsBinder the player and ad callbacks of a VOD, a live and a preroll session
 * and checks which events reach Firebase and the Welredor tracker, with their parameters. init
 * installs an agent with no send delay in AnalyticsLocator for each test instance. idle advances
 * the Robolectric main looper's clock so that timed work in the binder runs. sent polls the
 * Firebase log for events tagged with this instance's random video id, so events logged by other
 * tests are left out of each assertion.
 */
package com.cyvirix.video.analytics

import android.os.Looper
import com.cyvirix.video.VideoContentData
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.lannolor.azteca.analytics.core.AnalyticsLocator
import com.lannolor.azteca.analytics.core.buildAgent
import com.lannolor.azteca.analytics.core.session.DefaultSessionProvider
import com.welredor.android.Welredor
import java.time.Duration
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoAnalyticsBinderTest {

    private val app = RuntimeEnvironment.getApplication()
    private val firebase = FirebaseAnalytics.getInstance(app)
    private val welredor = Welredor(app, UUID.randomUUID(), UUID.randomUUID())
    /**
     * A fresh id for each test instance; sent() matches on the video_id parameter, so only this
     * test's events are counted.
     */
    private val videoId = "vid-${UUID.randomUUID()}"

    init {
        val sessionProvider = DefaultSessionProvider()
        AnalyticsLocator.sessionProvider = sessionProvider
        AnalyticsLocator.agent = buildAgent(firebase, sessionProvider, sendDelayMs = 0L, welredor = welredor)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Polls for up to 60 seconds of wall time until at least count matching events are logged,
     * then waits 100 ms more so that extra late events also appear and fail an exact comparison.
     * On timeout it returns whatever matched and leaves the shortfall for the assertion to report.
     */
    private fun sent(count: Int): List<FirebaseAnalytics.LoggedEvent> {
        val end = System.currentTimeMillis() + 60_000
        fun mine() = firebase.loggedEvents.filter { it.params.getString("video_id") == videoId }
        while (mine().size < count && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(100)
        return mine()
    }

    @Test
    fun vodPlaybackSendsReadyViewAndProgressMilestones() {
        val binder = VideoAnalyticsBinder(
            VideoContentData(url = "https://cdn.test/v/clip.m3u8", title = "Resumen", videoAssetId = videoId,
                durationMs = 120_000L, program = "Los Protagonistas")
        )
        binder.onReady()
        binder.onPlay()
        // Progress is reported at 1%, 50% and 99% of a 120 s video; the checks below expect
        // exactly the 25%, 50% and 95% milestones, and no 75% event.
        binder.onProgress(2_000L, 120_000L, 1)
        idle(1_000)
        binder.onProgress(60_000L, 120_000L, 50)
        idle(2_000)
        binder.onProgress(119_500L, 120_000L, 99)
        binder.onEnd()
        idle(1_000)

        val events = sent(5)
        assertEquals(listOf("player_ready", "video_views", "video_VOD_progress", "video_VOD_progress", "video_VOD_progress"),
            events.map { it.name })
        assertEquals(listOf("25%", "50%", "95%"), events.drop(2).map { it.params.getString("video_percent") })
        assertEquals("VOD", events[1].params.getString("video_type"))
        // The duration of 120_000 ms is expected as hours, minutes and seconds, so 120 s reads
        // 00:02:00.
        assertEquals("00:02:00", events[1].params.getString("video_duration"))
        // The program name is expected in lower case, with its space turned into a hyphen.
        assertEquals("los-protagonistas", events[0].params.getString("program"))
        // The Welredor tracker must receive the same event names in the same order as Firebase.
        assertEquals(listOf("player_ready", "video_views", "video_VOD_progress", "video_VOD_progress", "video_VOD_progress"),
            welredor.eventTracker().trackedEvents.map { it.name })
    }

    @Test
    fun livePlaybackCountsEachHalfHourWatched() {
        val binder = VideoAnalyticsBinder(
            VideoContentData(url = "https://cdn.test/live/canal.m3u8", title = "12:30", isLive = true, videoAssetId = videoId)
        )
        binder.onReady()
        binder.onPlay()
        binder.onProgress(2_000L, 0L, 0)
        idle(1_000)
        // Advancing the clock by 31 minutes passes one 30-minute mark, so video_time_count is
        // expected to be 1.
        idle(31 * 60_000L)

        val events = sent(3)
        assertEquals(listOf("player_ready", "video_views", "video_live_watch_count"), events.map { it.name })
        assertEquals("Live", events[1].params.getString("video_type"))
        assertEquals("not-set", events[1].params.getString("video_title"))
        assertEquals("1", events[2].params.getString("video_time_count"))
        // The last Welredor event is named video_views and holds the count as an Int, while the
        // Firebase copy holds it as the string 1.
        val count = welredor.eventTracker().trackedEvents.last()
        assertEquals("video_views", count.name)
        assertEquals(1, count.properties.values["video_time_count"])
    }

    @Test
    fun videoViewWaitsUntilThePrerollHasEnded() {
        val binder = VideoAnalyticsBinder(
            VideoContentData(url = "https://cdn.test/v/nota.mp4", title = "Nota", videoAssetId = videoId, durationMs = 90_000L)
        )
        binder.onReady()
        // Between the ad pause request and the resume request, progress reports belong to the
        // preroll, so only player_ready may be sent.
        binder.onAdPauseRequested()
        binder.onAdEvents(AdEvent.AdEventType.STARTED)
        binder.onProgress(5_000L, 15_000L, 33) // preroll position
        idle(3_000)
        assertEquals(listOf("player_ready"), sent(1).map { it.name })

        // Once the ad hands back to the content, the first content progress report is expected to
        // send video_views.
        binder.onAdResumeRequested()
        binder.onProgress(1_600L, 90_000L, 1)
        idle(1_000)
        assertEquals(listOf("player_ready", "video_views"), sent(2).map { it.name })
    }

    @Test
    fun aPrerollThatFailsBeforeAnyPlaybackCallbackStillSendsReadyForTheVideo() {
        val binder = VideoAnalyticsBinder(
            VideoContentData(url = "https://cdn.test/v/nota.mp4", title = "Nota", videoAssetId = videoId, durationMs = 90_000L)
        )
        // The ad error comes with no earlier onReady or onPlay call, yet player_ready is still
        // expected.
        binder.onAdErrorEvent(AdError("VAST load timeout"))
        idle(1_000)
        assertEquals(listOf("player_ready"), sent(1).map { it.name })
    }

    @Test
    fun milestonesPassedJustBeforeTheViewIsDestroyedAreAllSent() {
        val binder = VideoAnalyticsBinder(
            VideoContentData(url = "https://cdn.test/v/clip.m3u8", title = "Resumen", videoAssetId = videoId, durationMs = 120_000L)
        )
        binder.onReady()
        binder.onPlay()
        binder.onProgress(2_000L, 120_000L, 1)
        idle(2_000)
        binder.onProgress(70_000L, 120_000L, 58) // a seek past 25% and 50%, then the view goes
        // Destroying right after the seek must not drop the crossed milestones; sent(4) waits for
        // ready, views and both milestone events.
        binder.onDestroy()
        idle(1_000)
        assertEquals(listOf("25%", "50%"), sent(4).filter { it.name == "video_VOD_progress" }.map { it.params.getString("video_percent") })
    }
}
