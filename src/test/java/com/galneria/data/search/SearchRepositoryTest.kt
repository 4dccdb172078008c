/*
 * Covers the search repository and the search landing, both backed by the backend and configured
 * from remote config. Each result arrives through a callback into a local variable that await
 * polls. Errors are rethrown so that they surface in the test.
 */
package com.galneria.data.search

import com.cyvirix.data.di.DependencyProvider
import com.galneria.data.BackendRule
import com.galneria.data.local.AztecaDeportesData
import com.galneria.data.local.IndexNota
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchRepositoryTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun searchReturnsTheNotesHoldingEveryWordOfTheQuery() {
        // Starts the data layer, which provideSearchRepository needs.
        backend.remoteConfig()
        var result: IndexNota? = null
        DependencyProvider.provideSearchRepository().search(
            query = "futbol toluca",
            onSuccess = { result = it },
            onError = { throw it },
        )
        val found = backend.await { result }
        // Only note s1 holds both words of the query, so it is the only id found across all
        // modules' promos.
        assertEquals(listOf("s1"), found.modules.flatMap { it.promos }.map { it.id })
    }

    @Test
    fun searchLandingLoadsTheBuscarScreen() {
        backend.remoteConfig()
        var landing: AztecaDeportesData? = null
        SearchLandingRepository(DependencyProvider.provideRemoteConfigFetch())
            .fetchLanding(onSuccess = { landing = it }, onFailure = { throw it })
        // The landing screen is expected to have a single module headed Búsquedas populares.
        assertEquals("Búsquedas populares", backend.await { landing }.modules.single().headline)
    }
}
