package com.lannolor.aztecavideo.mediastream

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.media3.ui.PlayerView
import com.lannolor.aztecavideo.R
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.Collections
import java.util.concurrent.CountDownLatch
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.backend.BackendStandIn

/**
 * The backend stand-in for the player tests: a server on 127.0.0.1 that serves an hour-long WAV clip (media time runs far faster than real time under Robolectric: a clip is minutes in when the first Playing reaches the main thread)
 * and JSON answers per path, and records each request as "METHOD path?query header body".
 */
class LocalBackend {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    fun json(path: String, status: Int, body: String) = route(path, status, "application/json", body.toByteArray())

    fun clip(path: String, seconds: Int = 3600) = route(path, 200, "audio/wav", clips.getOrPut(seconds) { wav(seconds) })

    /** Takes the requests to [path] and answers 200 only once [answer] opens, so a send stays in flight until then. */
    fun held(path: String, answer: CountDownLatch) = server.createContext(path) { ex ->
        requests += "${ex.requestMethod} ${ex.requestURI} - ${ex.requestBody.readBytes().decodeToString()}"
        answer.await()
        ex.sendResponseHeaders(200, -1)
        ex.close()
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private companion object { val clips = mutableMapOf<Int, ByteArray>() }

    private fun route(path: String, status: Int, type: String, bytes: ByteArray) {
        server.createContext(path) { ex ->
            val body = ex.requestBody.readBytes().decodeToString()
            requests += "${ex.requestMethod} ${ex.requestURI} ${ex.requestHeaders.getFirst("X-API-Token") ?: "-"} $body"
            ex.responseHeaders.add("Content-Type", type)
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    /** A mono 16-bit PCM WAV file of a 440 Hz tone. */
    private fun wav(seconds: Int, rate: Int = 8000): ByteArray {
        val samples = ByteBuffer.allocate(rate * seconds * 2).order(ByteOrder.LITTLE_ENDIAN)
        repeat(rate * seconds) { i -> samples.putShort((Math.sin(2 * Math.PI * 440 * i / rate) * 8000).toInt().toShort()) }
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + samples.capacity()); put("WAVE".toByteArray())
            put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(rate); putInt(rate * 2); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(samples.capacity())
        }
        return ByteArrayOutputStream().apply { write(header.array()); write(samples.array()) }.toByteArray()
    }
}

/** The player layout as PlayerUI inflates it, under an AppCompat theme for the cast button. */
fun inflatePlayerLayout(activity: Activity): Pair<PlayerView, FrameLayout> {
    val root = LayoutInflater.from(ContextThemeWrapper(activity, androidx.appcompat.R.style.Theme_AppCompat_Light))
        .inflate(R.layout.fragment_mediastream, FrameLayout(activity), false)
    return root.findViewById<PlayerView>(R.id.playerView)!! to root.findViewById<FrameLayout>(R.id.adUiContainer)!!
}

/** Runs the main looper until [condition] holds or 60 s pass. */
fun awaitMain(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 60_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(20)
    }
}

/**
 * Runs a player metrics collector's ping ([track], what its 20 s timer runs) and gives the events
 * that [metrics] received. The answer empties the collector's queue ([queue]), so the send is over
 * before the servers stop.
 */
fun pingedEvents(metrics: BackendStandIn, queue: () -> Any, track: () -> Unit): List<JSONObject> {
    val queued = queue()
    track()
    awaitMain { queue() !== queued }
    val sent = metrics.received.first()
    assertEquals("POST /inbound/v1/event/register/", "${sent.method} ${sent.path}")
    return JSONObject(sent.body).getJSONArray("data").let { a -> List(a.length()) { a.getJSONObject(it) } }
}

/**
 * Points the reels collector's events at [metrics] and gives the device a network that reaches the
 * Internet, which the collector checks before it sends.
 */
fun sendReelsMetricsTo(metrics: BackendStandIn, context: Context) {
    System.setProperty("mediastream.metrics_url", "${metrics.base}/inbound/v1/event/register/")
    val connectivity = context.getSystemService(ConnectivityManager::class.java)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
        ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
}

/**
 * Runs a metrics collector's ping ([track]) against [metrics] held open at "/metrics", queues one
 * more event with [addEvent] while the send is in flight, then lets the answer through. Gives the
 * names of the events sent and of those still queued ([queue]) after the answer.
 */
fun heldPing(metrics: LocalBackend, queue: () -> JSONArray, track: () -> Unit, addEvent: () -> Unit): Pair<List<String>, List<String>> {
    val answer = CountDownLatch(1)
    metrics.held("/metrics", answer)
    val queued = queue()
    track()
    fun sent() = metrics.requests.toList().firstOrNull { it.startsWith("POST /metrics - ") }
    awaitMain { sent() != null }
    addEvent()
    answer.countDown()
    awaitMain { queue() !== queued }
    fun names(a: JSONArray) = List(a.length()) { a.getJSONObject(it).getString("name") }
    return names(JSONObject(sent()!!.substringAfter(" - ")).getJSONArray("data")) to names(queue())
}
