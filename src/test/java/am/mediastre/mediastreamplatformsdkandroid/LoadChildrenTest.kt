/*
 * Walks the media library browse tree through loadChildren, from the root down to a podcast's
 * episodes. It runs against an in-process HTTP server that returns season and episode JSON for two
 * catalogue paths. The service is built under Robolectric, pointed at that server through
 * catalogUrl and given one podcast show. Each browse id is then checked for the ids and titles of
 * its children.
 */
package am.mediastre.mediastreamplatformsdkandroid

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadChildrenTest {

    /**
     * Port 0 lets the OS pick a free port, which the test reads back from address when it builds
     * catalogUrl.
     */
    private val catalogue = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        mapOf(
            "/auto/shows/s1/seasons" to """{"data":{"getSeasons":[{"id":"t1","title":"Temporada 1","picture":{"square":"http://img/t1.png"}}]}}""",
            "/auto/seasons/t1/episodes" to """{"data":{"getEpisodesPaginated":{"episodes":[{"id":"e1","title":"Episodio 1","defaultThumbnail":{"url":"http://img/e1.png"}},{"title":"sin id"}]}}}""",
        ).forEach { (path, body) ->
            createContext(path) { exchange ->
                val bytes = body.toByteArray()
                // The body length is sent before the body, so each reply has a fixed
                // Content-Length.
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.write(bytes)
                exchange.close()
            }
        }
        start()
    }

    @After
    fun tearDown() = catalogue.stop(0)

    @Test
    fun browseTreeGoesFromRootToPodcastEpisodes() = runBlocking {
        val service = Robolectric.buildService(MediastreamPlayerServiceWithSync::class.java).create().get()
        service.catalogUrl = "http://127.0.0.1:${catalogue.address.port}/auto/"
        service.podcastShows = listOf(MediaItem.Builder().setMediaId("s1").setMediaMetadata(MediaMetadata.Builder().setTitle("Fútbol al día").build()).build())
        val params = MediaLibraryService.LibraryParams.Builder().build()
        suspend fun browse(id: String) = loadChildren(id, service, params)
        // Turns a result's list value into (mediaId, title) pairs for short asserts; the casts
        // fail if the value is not a list of MediaItem.
        fun LibraryResult<*>.items() = (value as List<*>).map { (it as MediaItem).mediaId to it.mediaMetadata.title.toString() }

        assertEquals(listOf("live_select" to "En vivo", "podcast_select" to "Podcasts"), browse(service.rootId).items())
        // Each child id names its parent after a colon: show s1 becomes season_select:s1, and
        // season t1 becomes episode_select:t1.
        assertEquals(listOf("season_select:s1" to "Fútbol al día"), browse("podcast_select").items())
        assertEquals(listOf("episode_select:t1" to "Temporada 1"), browse("season_select:s1").items())
        val episodes = browse("episode_select:t1")
        // The catalogue entry with no id is left out, so only e1 comes back.
        assertEquals(listOf("e1" to "Episodio 1"), episodes.items())
        assertEquals(true, episodes.value!!.single().mediaMetadata.isPlayable)

        // An unknown id and a season the catalogue doesn't know both give RESULT_ERROR_BAD_VALUE
        assertEquals(LibraryResult.RESULT_ERROR_BAD_VALUE, browse("nothing").resultCode)
        // No context is registered for the episodes path of t9, so the server answers that request
        // with 404.
        assertEquals(LibraryResult.RESULT_ERROR_BAD_VALUE, browse("episode_select:t9").resultCode)
        // Destroys the service built at the start; the server is stopped separately in tearDown.
        service.onDestroy()
    }
}
