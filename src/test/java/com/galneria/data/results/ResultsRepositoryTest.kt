/*
 * Reads the results screen through ResultsRepository and checks the results it produces: selector
 * tabs, per-sport sections, the by-date calendar and section detail. It also checks which of these
 * survive the server stopping. The repository's cache is cleared before each test, and the data
 * layer is started, because both tests depend on that cache.
 */
package com.galneria.data.results

import com.cyvirix.data.di.DependencyProvider
import com.galneria.data.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResultsRepositoryTest {
    @get:Rule val backend = BackendRule()

    /**
     * clearCache is called on the class rather than on an instance. Cached results would otherwise
     * carry over from the previous test, so this must run before any fetch.
     */
    @Before
    fun emptyCache() {
        ResultsRepository.clearCache()
        backend.remoteConfig()
    }

    @Test
    fun selectorTabsCalendarAndDetailComeFromTheResultsScreen() = backend.runSuspending {
        val repository = ResultsRepository(DependencyProvider.provideRemoteConfigFetch())
        val base = backend.server.base

        // The selector URL is resolved first, and its result is the input for loading the tabs.
        val tabs = repository.getTopTabsSuspend(repository.getSelectorUrlResult().getOrThrow()).getOrThrow()
        assertEquals(listOf("chip_0", "chip_1", "chip_2"), tabs.map { it.id })
        // Tab 1 lists results by date and tab 2 is a web tab; tab 0's content URL feeds the main
        // results below.
        assertEquals(ResultsTopTabContentMode.CALENDAR_BY_DATE, tabs[1].contentMode)
        assertEquals(ResultsTopTabContentMode.WEB, tabs[2].contentMode)

        val sections = repository.getMainResultsSuspend(tabs[0].contentUrl).getOrThrow()
        val soccer = sections[0].items.single() as ResultMatchUi.Soccer
        assertTrue(soccer.homeWinner && !soccer.isDraw)
        assertEquals("Final", soccer.statusText)
        val tennis = sections[1].items.single() as ResultMatchUi.Tennis
        // Each tennis set pairs a value with an optional sub-value; only the second set, 4, has
        // one, which is 5.
        assertEquals(listOf("6" to "", "4" to "5", "6" to ""), tennis.homeSets.map { it.value to it.subValue })

        val (title, dates, daySections) = repository.getCalendarResultsSuspend(tabs[1].contentUrl).getOrThrow()
        assertEquals("Liga MX por fecha", title)
        // Only the second date is expected to be flagged as today, and each day section is keyed
        // by its date.
        assertEquals(listOf("2026-12-15" to false, "2026-12-16" to true), dates.map { it.key to it.isToday })
        assertEquals(listOf("2026-12-15", "2026-12-16"), daySections.map { it.filterKey })

        val detail = repository.getSectionDetailSuspend(sections[0].viewAllUrl!!).getOrThrow()
        assertEquals(listOf(false, true), detail.items.map { (it as ResultMatchUi.Soccer).isDraw })
        // The detail URL of a match is built from the server base plus the match id.
        assertEquals("$base/resultados/partido/m1", detail.items[0].detailUrl)
    }

    @Test
    fun resultsAreKeptFiveMinutesWhileDetailsAreFetchedEveryTime() = backend.runSuspending {
        val repository = ResultsRepository(DependencyProvider.provideRemoteConfigFetch())
        val url = "${backend.server.base}/resultados/futbol"
        val first = repository.getMainResultsSuspend(url).getOrThrow()
        val detailUrl = first[0].viewAllUrl!!
        backend.server.stop()

        // Although the server is stopped, the same URL returns the earlier sections, so main
        // results are served from the cache.
        assertEquals(first, repository.getMainResultsSuspend(url).getOrThrow())
        // Section detail is not cached, so it fails without the server.
        assertTrue(repository.getSectionDetailSuspend(detailUrl).isFailure)
        ResultsRepository.invalidateCache(url)
        // After invalidateCache drops that URL's entry, the next fetch has to hit the network and
        // fails.
        assertTrue(repository.getMainResultsSuspend(url).isFailure)
    }
}
