/*
 * Runs the manager against a local HTTP server that turns each /trackcl request's query into a map
 * and queues it, so the test can check which events were sent and with which fields. The init
 * block puts the server's address in the system property konodrac.track_url, before any test
 * builds a manager. tearDown clears that property and stops the server. Beacons arrive on the
 * server's thread, so next() waits up to five seconds for each one.
 */
package am.mediastre.mediastreamplatformsdkandroid.analytics.konodrac

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KonodracAnalyticsManagerTest {

    private val beacons = LinkedBlockingQueue<Map<String, String>>()
    /**
     * Port 0 lets the system choose a free port; the init block reads it back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/trackcl") { exchange ->
            beacons += exchange.requestURI.rawQuery.split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
            // 204 with a length of -1 answers with no body.
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        start()
    }

    init {
        System.setProperty("konodrac.track_url", "http://127.0.0.1:${server.address.port}/trackcl")
    }

    @After
    fun tearDown() {
        System.clearProperty("konodrac.track_url")
        server.stop(0)
    }

    /**
     * poll returns null on timeout, so assertNotNull fails with its message before the !! can
     * throw.
     */
    private fun next(): Map<String, String> = beacons.poll(5, TimeUnit.SECONDS).also { assertNotNull("beacon not received", it) }!!

    @Test
    fun playbackEventsAreSentAsBeaconsOfOneSession() {
        // The user argument is blank (" "), and the last assertion expects no uid on any beacon
        // because of it.
        val konodrac = KonodracAnalyticsManager(RuntimeEnvironment.getApplication(), "ds1", "canal", "c42", " ", "PRO", "LIVE")

        konodrac.notifyMediaLoaded(0.0)
        // The first play sends "firstplay", and its position 12.9 is reported as "12", so the
        // fraction is cut off rather than rounded.
        konodrac.notifyPlay(12.9)
        konodrac.notifyPause(20.0)
        konodrac.notifyPlay(21.0)
        konodrac.notifyDVRModeChanged(true)
        konodrac.updateCurrentPosition(33.0)
        konodrac.release()

        // Exactly five beacons are taken and compared as a set, so the order in which they arrive
        // doesn't matter.
        val sent = List(5) { next() }
        assertEquals(setOf("mloaded", "firstplay", "pause", "play", "dispose"), sent.map { it["event"] }.toSet())
        val firstPlay = sent.first { it["event"] == "firstplay" }
        assertEquals("12", firstPlay["currentPosition"])
        assertEquals("PLAYING", firstPlay["playerStatus"])
        assertEquals(mapOf("dataset" to "ds1", "cid" to "c42", "channel" to "canal", "sysEnv" to "PRO"),
            firstPlay.filterKeys { it in setOf("dataset", "cid", "channel", "sysEnv") })
        val dispose = sent.first { it["event"] == "dispose" }
        // The manager was built with "LIVE", but after notifyDVRModeChanged(true) the dispose
        // beacon reports "CATCHUP", together with the 33.0 passed to updateCurrentPosition, sent
        // as "33".
        assertEquals("CATCHUP", dispose["pageType"])
        assertEquals("33", dispose["currentPosition"])
        // One device id and one session id for all, and no uid for a blank user
        assertEquals(1, sent.map { it["did"] to it["sid"] }.toSet().size)
        assertEquals(null, sent.firstOrNull { "uid" in it })
    }
}
