/*
 * Covers FlexiVideoCheckerImpl and the mapping from FlexiVideoMetadataResponse to the domain
 * model. The checker is expected to return a model only when its video answers a HEAD request with
 * a Last-Modified header. The metadata test sets the global LibraryModule.environment, whose mcURL
 * is the base URL used when the response's own is empty.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.LocalServer
import com.valnolio.inthegametv.LocalServer.Reply
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.data.model.FlexiVideoMetadataResponse
import com.valnolio.inthegametv.flexi.data.model.FlexiVideoMetadataResponse.Companion.toDomain
import com.valnolio.inthegametv.flexi.domain.FlexiVideoCheckerImpl
import com.valnolio.inthegametv.flexi.domain.NetworkCallExecutor
import com.valnolio.inthegametv.flexi.domain.model.FlexiColumn
import com.valnolio.inthegametv.flexi.domain.model.FlexiColumnKind
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiModel
import com.valnolio.inthegametv.flexi.domain.model.FlexiObject
import com.valnolio.inthegametv.flexi.domain.model.FlexiRow
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class FlexiVideoTest {

    private fun model(vararg elements: FlexiElement) =
        FlexiModel("f1", listOf(FlexiObject(listOf(FlexiRow(elements.map { FlexiColumn(it) })))), null)

    @Test
    fun videoElementsAreCheckedWithAHeadRequestAndTheirLastModified() = runBlocking {
        val lastModified = "Tue, 15 Dec 2026 10:00:00 GMT"
        LocalServer(mapOf(
            "/ok.mp4" to Reply(200, headers = mapOf("Last-Modified" to lastModified)),
            "/undated.mp4" to Reply(200)
        )).use { server ->
            val checker = FlexiVideoCheckerImpl(NetworkCallExecutor())
            val video = FlexiElement(FlexiColumnKind.VIDEO, "${server.url}ok.mp4")
            val valid = model(FlexiElement(FlexiColumnKind.TEXT, "Hola"), video)
            // The valid model comes back as the same instance. The checker writes the header value
            // onto the video element itself.
            assertSame(valid, checker.validateVideo(valid))
            assertEquals(lastModified, video.lastModified)

            // These are rejected: a 200 without Last-Modified, an unrouted path that gets a 404,
            // and an empty URL.
            assertNull(checker.validateVideo(model(FlexiElement(FlexiColumnKind.VIDEO, "${server.url}undated.mp4"))))
            assertNull(checker.validateVideo(model(FlexiElement(FlexiColumnKind.VIDEO, "${server.url}missing.mp4"))))
            assertNull(checker.validateVideo(model(FlexiElement(FlexiColumnKind.VIDEO, ""))))
        }
    }

    @Test
    fun videoMetadataMapsToTheDomainWithItsDefaults() {
        LibraryModule.environment = LibraryModule.Environment(mcURL = "http://127.0.0.1:8080/mc/")
        // Numeric strings are parsed, a null height falls back to 480, and a non-empty base URL is
        // kept.
        assertEquals(
            FlexiVideoMetadata("c", true, 25, 640, 480, "http://cdn/"),
            FlexiVideoMetadataResponse("c", true, "25", "640", null, "http://cdn/").toDomain()
        )
        // Worked fallbacks: "60" becomes 22, "wide" becomes 852, "x" becomes 480, a null flag
        // becomes false, and the empty base URL takes the environment's mcURL.
        assertEquals(
            FlexiVideoMetadata(null, false, 22, 852, 480, "http://127.0.0.1:8080/mc/"),
            FlexiVideoMetadataResponse(null, null, "60", "wide", "x", "").toDomain()
        )
        // With no mcURL, the base URL falls back further to a fixed default. A null response maps
        // to null.
        LibraryModule.environment = LibraryModule.Environment(mcURL = null)
        assertEquals("https://stream.example/", FlexiVideoMetadataResponse(null, null, null, null, null, null).toDomain()?.baseUrl)
        assertNull((null as FlexiVideoMetadataResponse?).toDomain())
    }
}
