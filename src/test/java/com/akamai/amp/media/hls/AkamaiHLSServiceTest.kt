/*
 * Serves HLS playlists, segments and keys from an in-memory map over a local HTTP server, then
 * checks the player code that reads them. The first test drives AkamaiHLSService only through
 * Messenger messages and records each reply on the main looper. It loads the master playlist,
 * picks a variant by bitrate, and expects one MSG_SEGMENT_DOWNLOADED reply per segment, in order.
 * The second test runs HlsClient directly with a MemoryBufferProcessor that collects every buffer
 * it is handed, and checks that an AES-128 segment comes back decrypted. waitFor ties the two
 * threads together: it runs the main looper so queued replies arrive while the test polls.
 */
package com.akamai.amp.media.hls

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.Collections
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class AkamaiHLSServiceTest {

    /**
     * Maps a request path to its response body. Tests fill it before sending any request, and the
     * server handler only reads it.
     */
    private val files = mutableMapOf<String, ByteArray>()
    private lateinit var server: HttpServer
    /**
     * Reads the port bound in startServer, so it is only valid after that method has run.
     */
    private val base get() = "http://127.0.0.1:${server.address.port}"

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port. A backlog of 0 makes HttpServer use the system
        // default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = files[exchange.requestURI.path]
            // A length of -1 sends no body, so a path missing from the map gets an empty 404.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    /**
     * Polls for up to 60 s and asserts at the end, so a condition that never holds fails the test
     * instead of hanging it.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition() && System.currentTimeMillis() < end) {
            // The client Handler is bound to the main looper, so replies are only recorded when
            // the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    @Test
    fun serviceLoadsTheVariantsAndServesTheChosenVariantsSegmentsInOrder() {
        files["/master.m3u8"] = """
            #EXTM3U
            #EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aac",NAME="Español",LANGUAGE="es",DEFAULT=YES,URI="audio.m3u8"
            #EXT-X-STREAM-INF:BANDWIDTH=400000,RESOLUTION=640x360,CODECS="avc1.4d001e,mp4a.40.2",AUDIO="aac"
            low/index.m3u8
            #EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720,CODECS="avc1.4d001f,mp4a.40.2",AUDIO="aac"
            high/index.m3u8
        """.trimIndent().toByteArray()
        // The media sequence starts at 7, which matches s7 to s9. The durations add up to 4.0 +
        // 4.0 + 3.5 = 11.5 s.
        files["/low/index.m3u8"] = """
            #EXTM3U
            #EXT-X-TARGETDURATION:4
            #EXT-X-MEDIA-SEQUENCE:7
            #EXTINF:4.0,
            s7.ts
            #EXTINF:4.0,
            s8.ts
            #EXTINF:3.5,
            s9.ts
            #EXT-X-ENDLIST
        """.trimIndent().toByteArray()
        for (i in 7..9) files["/low/s$i.ts"] = "segment $i".toByteArray()

        val received = Collections.synchronizedList(mutableListOf<Message>())
        // Message.obtain(it) copies each reply because the Handler's message is recycled once it
        // has been handled.
        val client = Messenger(Handler(Looper.getMainLooper()) { received.add(Message.obtain(it)); true })
        val service = Robolectric.buildService(AkamaiHLSService::class.java).create().get()
        val messenger = Messenger(service.onBind(null))
        // The client registers before the load request so that the service has a replyTo target
        // for its answers.
        messenger.send(Message.obtain(null, AkamaiHLSService.MSG_REGISTER_CLIENT).apply { replyTo = client })
        messenger.send(Message.obtain(null, AkamaiHLSService.MSG_LOAD_MAIN_PLAYLIST).apply {
            data = Bundle().apply { putString(AkamaiHLSService.HSL_SERVER_URL_KEY, "$base/master.m3u8") }
        })
        waitFor { received.any { it.what == AkamaiHLSService.MSG_MAIN_PLAYLIST_IS_LOADED } }
        val loaded = received.first { it.what == AkamaiHLSService.MSG_MAIN_PLAYLIST_IS_LOADED }
        assertEquals(AkamaiHLSService.NO_ERROR, loaded.arg1)
        val variants = loaded.data.getParcelableArray("Bandwidths")!!.map { it as VariantItem }
        assertEquals(listOf(400000, 800000), variants.map { it.bitrate })
        // Both CODECS strings carry the H.264 profile byte 0x4d (77), which is the Main profile.
        assertEquals(listOf("Main", "Main"), variants.map { it.videoProfile })
        assertEquals(640, variants[0].width)

        // arg1 400000 selects the low variant by its bitrate, so segments come from /low/.
        messenger.send(Message.obtain(null, AkamaiHLSService.MSG_START_PLAY, 400000, 0))
        waitFor { received.count { it.what == AkamaiHLSService.MSG_SEGMENT_DOWNLOADED } == 3 }
        val started = received.first { it.what == AkamaiHLSService.MSG_PLAY_IS_STARTED }
        assertEquals(AkamaiHLSService.STREAM_RESULT_IS_VOD_STREAM, started.arg1)
        // The segments last 11.5 s in total, and arg2 is expected to be 11, the whole-second part.
        assertEquals(11, started.arg2)
        val segments = received.filter { it.what == AkamaiHLSService.MSG_SEGMENT_DOWNLOADED }
        // Segment URIs are resolved against the variant playlist's URL, so s7.ts becomes
        // /low/s7.ts.
        assertEquals((7..9).map { "$base/low/s$it.ts" },
            segments.map { it.data.getString(AkamaiHLSService.SEGMENT_DOWNLODED_URL_KEY) })
        assertArrayEquals("segment 8".toByteArray(),
            segments[1].data.getByteArray(AkamaiHLSService.SEGMENT_DOWNLODED_DATA_KEY))

        messenger.send(Message.obtain(null, AkamaiHLSService.MSG_UNREGISTER_CLIENT))
        // Runs the unregister on the main looper before the server stops.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aes128SegmentsAreDecryptedWithTheMediaSequenceAsIv() {
        val key = ByteArray(16) { it.toByte() }
        // The IV is sixteen bytes that are zero except for the last, which is 42. This is the
        // media sequence 42 written as a big-endian 128-bit number, as HLS uses when the key tag
        // has no IV.
        val iv = ByteArray(16).also { it[15] = 42 }
        // "clear segment 42" is 16 bytes, so the plaintext is 80 bytes. PKCS5 padding then adds a
        // full block, which gives 96 bytes of ciphertext.
        val plain = "clear segment 42".repeat(5).toByteArray()
        files["/key.bin"] = key
        files["/enc/s42.ts"] = Cipher.getInstance("AES/CBC/PKCS5Padding")
            .apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv)) }
            .doFinal(plain)
        // The key URI "../key.bin" resolves from /enc/index.m3u8 to /key.bin.
        files["/enc/index.m3u8"] = """
            #EXTM3U
            #EXT-X-TARGETDURATION:6
            #EXT-X-MEDIA-SEQUENCE:42
            #EXT-X-KEY:METHOD=AES-128,URI="../key.bin"
            #EXTINF:6.0,
            s42.ts
            #EXT-X-ENDLIST
        """.trimIndent().toByteArray()

        val buffers = Collections.synchronizedList(mutableListOf<ByteArray>())
        val processor = object : MemoryBufferProcessor {
            override fun setLastErrorCode(errorSource: Int, errCode: Int) {}
            override fun processBuffer(url: String, data: ByteArray, bandwidth: Int, last: Boolean,
                                       discontinuity: Boolean, position: Int, offset: Int, afterSeek: Boolean): Boolean {
                buffers.add(data)
                return true
            }
            override fun getBuffersInQueue() = 0
            override fun forceBufferProcessing() = false
            override fun getNetsessionMode() = 0
            override fun getBandwidth() = 0
        }
        val client = HlsClient(processor)
        // A media playlist given as the main playlist still yields one variant.
        assertEquals(1, client.loadMainPlaylist("$base/enc/index.m3u8")!!.size)
        assertTrue(client.start(1, -1, -1, 0, true))
        waitFor { buffers.size == 1 }
        // The client is stopped before the assertion so its download work ends within the test.
        client.stop(true)
        assertArrayEquals(plain, buffers[0])
    }
}
