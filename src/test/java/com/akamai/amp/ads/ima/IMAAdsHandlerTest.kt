/*
 * Plays content in the container's Exo engine with a client-side IMA ads handler whose ad tag
 * points at a local HTTP server. It then checks the order of the ads listener callbacks and of
 * some engine event types. The server answers from the files map by path and records each request
 * URI; the tests place a VAST document at /vast.xml. playBehindTheLicence wires Config, the
 * container, an engine listener and the handler, then fires engine event 22. waitFor keeps running
 * the main looper until the expected callback appears. @After stops the server and clears the
 * shared Config, so no test inherits another's ad data.
 */
package com.akamai.amp.ads.ima

import android.content.Context
import android.os.Looper
import android.widget.FrameLayout
import com.akamai.amp.ads.AdsCount
import com.akamai.amp.ads.AdsInfo
import com.akamai.amp.ads.IAdsComponentListener
import com.akamai.amp.config.Config
import com.akamai.amp.config.data.IMAData
import com.akamai.amp.media.IPlayerEventsListener
import com.akamai.amp.media.VideoPlayerContainer
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.BaseManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class IMAAdsHandlerTest {

    /** Client-side ads as an app writes them: the break starts when the first ad is loaded. */
    private class ClientSideAds(context: Context) : IMAAdsHandler(context, false, null) {
        init {
            mAdsContainer = ImaSdkFactory.createAdDisplayContainer(FrameLayout(context))
            createClientSideAdsLoader()
        }

        override fun isClientSideAds() = true
        override fun isServerSideAds() = false
        override fun getManager(event: AdsManagerLoadedEvent): BaseManager = event.adsManager
        override fun doOnAdLoaded(ad: Ad?) = onLoaded()
        override fun startOnLoaded() = (mAdsManager as AdsManager).start()
        override fun onResume(pluginGoingToBePlayed: Boolean) {}
        override fun onPause() {}
        override fun handlePlaybackFinishedEvent(playbackFinished: Boolean) {}
        override fun onSeekingStarted() {}
        override fun onContentComplete() {}
        override fun doOnAdStarted(adid: String?) {}
        override fun doOnAdBreakEnded() {}
        override fun pauseAd() {}
        override fun resumeAd() {}
    }

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Request path to response body. Any path not listed, including the content URL, gets a 404.
     */
    private val files = mutableMapOf<String, String>()
    /**
     * Synchronized because the server thread appends while the test thread reads.
     */
    private val requests = Collections.synchronizedList(mutableListOf<String>())
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requests.add(exchange.requestURI.toString())
            val body = files[exchange.requestURI.path]?.toByteArray()
            // Passing -1 as the length sends a 404 with no body.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
    }

    @After
    fun stop() {
        server.stop(0)
        // Config.getConfig() returns a shared object, so clearing it keeps one test's ad data and
        // loaded flag out of the next.
        Config.getConfig().clearConfig()
    }

    /**
     * Builds one inline linear ad per (id, title) pair, each with a 15-second duration. With no
     * pairs the document holds no Ad at all. For example, vast("a1" to "Primero") gives a single
     * Ad id="a1" titled Primero.
     */
    private fun vast(vararg ads: Pair<String, String>) = "<VAST version=\"3.0\">" + ads.joinToString("") { (id, title) ->
        "<Ad id=\"$id\"><InLine><AdTitle>$title</AdTitle><Creatives><Creative><Linear>" +
            "<Duration>00:00:15</Duration></Linear></Creative></Creatives></InLine></Ad>"
    } + "</VAST>"

    /** The container's Exo engine with the ads handler on it; behind the licence gate, as after an allowed play. */
    private fun playBehindTheLicence(seen: MutableList<String>, engineEvents: MutableList<Int>) {
        val container = VideoPlayerContainer(context)
        Config.getConfig().configLoaded = true
        Config.getConfig().imaData =
            IMAData(JSONObject("""{"adTagUrl": "http://127.0.0.1:${server.address.port}/vast.xml?t=#{now}"}"""))
        // The default mode is set before prepareResource, which decides the engine from it.
        container.setDefaultMode(VideoPlayerContainer.MODE_EXO)
        container.prepareResource("http://127.0.0.1:${server.address.port}/content.m3u8")
        val engine = container.videoPlayer
        // Records every engine event type, so the tests can check which of the ad-related types
        // fired and in what order.
        engine.addEventsListener(object : IPlayerEventsListener {
            override fun onPlayerEvent(eventType: Int): Boolean { engineEvents.add(eventType); return true }
            override fun onPlayerExtendedEvent(eventType: Int, param1: Int, param2: Int) = true
        })
        val ads = ClientSideAds(context)
        ads.setVideoPlayerContainer(container)
        ads.addEventsListener(object : IAdsComponentListener {
            override fun onListenerRegistered() {}
            override fun onAdEvent() {}
            override fun onAdsError(error: String) { seen.add("error") }
            override fun onAdsInitialized() { seen.add("initialized") }
            override fun onAdsTrackProgress(quartile: Int) { seen.add("q$quartile") }
            override fun onAdsLoaded(adsCount: AdsCount) { seen.add("loaded") }
            override fun onAdsStarted(info: AdsInfo) {
                seen.add("started ${info.name} ${info.lengthInSeconds}s ${info.positionInAdBreak}/${info.adBreakTotal}")
            }
            override fun onAdsEnded() { seen.add("ended") }
            override fun onAdBreakStarted() {}
            override fun onAdBreakEnded() {}
            override fun onAllPostrollsEnded() {}
            override fun onPauseContentRequested() { seen.add("pause content") }
            override fun onResumeContentRequested() { seen.add("resume content") }
            override fun onAdsPlayheadUpdate(adsTimePosition: Int) {}
            override fun onAdsTapped() {}
            override fun onAdsPaused() {}
            override fun onAdsResumed() {}
        })
        ads.setVideoPlayerView(engine)
        // With the listeners attached, event 22 is fired on the engine to start the flow the tests
        // check.
        engine.fireEvent(22)
    }

    /**
     * Polls for up to 60 seconds. Each round idles the main looper, so posted main-thread work
     * runs, then sleeps 20 ms. The final assertTrue fails the test if the condition never became
     * true.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    @Test
    fun prerollBreakOfTheServedTagPausesTheContentPlaysItsAdsAndResumesIt() {
        files["/vast.xml"] = vast("a1" to "Primero", "a2" to "Segundo")
        val seen = Collections.synchronizedList(mutableListOf<String>())
        val engineEvents = mutableListOf<Int>()
        playBehindTheLicence(seen, engineEvents)

        waitFor { "resume content" in seen }
        // single() means the tag was fetched exactly once, with #{now} replaced by a number.
        assertTrue(requests.single().matches(Regex("/vast\\.xml\\?t=\\d+")))
        // Two ads make a break of 2, reported as 1/2 and 2/2. Each reports 15s from its Duration
        // and quartiles 0 to 3, and "loaded" comes again before the second ad. "ended" and "resume
        // content" follow only once, at the end of the break.
        assertEquals(listOf("initialized", "loaded", "pause content",
            "started Primero 15s 1/2", "q0", "q1", "q2", "q3", "loaded",
            "started Segundo 15s 2/2", "q0", "q1", "q2", "q3", "ended", "resume content"), seen)
        // Of the engine events, only types 15, 16, 26 and 27 are compared, in the order 27, 16,
        // 26, 15.
        assertEquals(listOf(27, 16, 26, 15), engineEvents.filter { it in setOf(15, 16, 26, 27) })
    }

    @Test
    fun tagWithoutAdsReportsTheErrorAndLeavesTheContentAlone() {
        files["/vast.xml"] = vast()
        val seen = Collections.synchronizedList(mutableListOf<String>())
        val engineEvents = mutableListOf<Int>()
        playBehindTheLicence(seen, engineEvents)

        waitFor { "error" in seen }
        // An empty VAST gives the error alone, with not even "initialized" before it.
        assertEquals(listOf("error"), seen)
        // None of the four event types checked in the first test fire when no ad plays.
        assertTrue(engineEvents.none { it in setOf(15, 16, 26, 27) })
    }
}
