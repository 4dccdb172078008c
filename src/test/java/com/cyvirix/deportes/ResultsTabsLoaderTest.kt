/*
 * Runs ResultsTabsLoader once and then stops the backend. It checks that the main and calendar
 * results are still served from the repository cache the loader filled. It also checks that every
 * bound widget of the app's results widget provider got one update broadcast.
 */
package com.cyvirix.deportes

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import com.cyvirix.data.di.DependencyProvider
import com.galneria.data.BackendRule
import com.galneria.data.results.ResultsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResultsTabsLoaderTest {
    @get:Rule val backend = BackendRule()

    @Before
    fun loadRemoteConfig() {
        // The cache is cleared first, so any later hit can only come from the loader's preload.
        ResultsRepository.clearCache()
        backend.remoteConfig()
    }

    @Test
    fun startUpPreloadsEveryResultsTabAndAsksTheAppsResultsWidgetsToUpdate() = backend.runSuspending {
        val app = RuntimeEnvironment.getApplication()
        val widget = AppWidgetProviderInfo().apply { provider = ComponentName(app, "com.cyvirix.deportes.ResultsWidget") }
        // Binds widget id 7 to the results widget provider, so the update broadcast should carry
        // exactly [7].
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(7, widget)
        val base = backend.server.base

        // ResultsTabsLoader is itself the suspending block, and it runs to completion on the IO
        // dispatcher.
        withContext(Dispatchers.IO, ResultsTabsLoader(app))

        // With the server gone, both kinds of tab are still served from what start-up loaded.
        backend.server.stop()
        val repository = ResultsRepository(DependencyProvider.provideRemoteConfigFetch())
        assertTrue(repository.getMainResultsSuspend("$base/resultados/futbol").isSuccess)
        assertTrue(repository.getCalendarResultsSuspend("$base/resultados/calendario/liga-mx/2026-12-16").isSuccess)
        // single() also fails if the loader sent more than one update broadcast.
        val update = shadowOf(app).broadcastIntents.single { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }
        assertArrayEquals(intArrayOf(7), update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS))
    }
}
