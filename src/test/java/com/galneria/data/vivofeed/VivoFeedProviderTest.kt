/*
 * Fetches the live feed through VivoFeedProvider's callback API. It checks the items collected
 * across sections and the error strings for a missing feed and for an unreachable server.
 */
package com.galneria.data.vivofeed

import com.galneria.data.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VivoFeedProviderTest {
    @get:Rule val backend = BackendRule()

    /**
     * The outcome is a list on success and a string on error; await returns whichever arrives
     * first.
     */
    private fun fetch(path: String): Any {
        var outcome: Any? = null
        VivoFeedProvider.fetchVivoFeed(object : VivoFeedProvider.VivoFeedCallback {
            override fun onSuccess(items: List<VivoContentItem>) { outcome = items }
            override fun onError(error: String) { outcome = error }
        }, "${backend.server.base}$path")
        return backend.await { outcome }
    }

    @Test
    fun liveCellsOfEverySectionAreCollected() {
        @Suppress("UNCHECKED_CAST")
        val live = fetch("/program_schedule/colmena/appdeportes2020/vivoFeedUAT.json") as List<VivoContentItem>
        // Live cells from every section are gathered in feed order.
        assertEquals(listOf("Toluca vs Tigres", "Deportivo en vivo"), live.map { it.titulo })
        // Only the first item carries a safe-mode token; the second has none.
        assertEquals(listOf("tk-1", null), live.map { it.safeModeTokenValue })
    }

    @Test
    fun missingFeedIsAnEmptyResponseAndNoServerANetworkError() {
        // A path the server does not serve yields Empty response, while a stopped server yields
        // Network error.
        assertEquals("Empty response", fetch("/program_schedule/none.json"))
        backend.server.stop()
        assertEquals("Network error", fetch("/program_schedule/none.json"))
    }
}
