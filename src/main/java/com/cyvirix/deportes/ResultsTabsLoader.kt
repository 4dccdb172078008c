/*
 * Runs two independent jobs when invoked: one refreshes the results widgets, and the other
 * preloads the results tabs. Both run under a supervisor scope, so a failure in one does not
 * cancel the other. The preload reads remote config and fetches the top tabs. It then loads each
 * tab's content in parallel, all within a three-second limit.
 */
package com.cyvirix.deportes

import android.content.Context
import com.galneria.data.results.ResultsRepository
import com.galneria.data.results.ResultsTopTabContentMode
import com.cyvirix.data.di.DependencyProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withTimeoutOrNull

internal class ResultsTabsLoader(private val context: Context) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        supervisorScope {
            launch { refreshResultsWidgets(context) }
            launch {
                // Preload every results tab, giving up after three seconds.
                withTimeoutOrNull(3_000L) {
                    // Suspends until remote config emits a non-null value, and this wait counts
                    // against the timeout.
                    val remoteConfig = DependencyProvider.provideRemoteConfigFetch()
                        .remoteConfigData
                        .filterNotNull()
                        .first()

                    // A null or blank selector URL ends the preload before any tabs are fetched.
                    val selectorUrl = remoteConfig.resultsSelectorURL
                        ?.takeIf { it.isNotBlank() }
                        ?: return@withTimeoutOrNull

                    val resultsRepository = ResultsRepository(
                        DependencyProvider.provideRemoteConfigFetch()
                    )

                    val tabsResult = resultsRepository.getTopTabsSuspend(selectorUrl)
                    // A failed tab fetch ends the preload without reporting the error.
                    val tabs = tabsResult.getOrNull() ?: return@withTimeoutOrNull

                    tabs.map { tab ->
                        async {
                            // WEB tabs have nothing to preload, so they complete at once as Unit.
                            when (tab.contentMode) {
                                ResultsTopTabContentMode.STANDARD_RESULTS -> {
                                    resultsRepository.getMainResultsSuspend(tab.contentUrl)
                                }
                                ResultsTopTabContentMode.CALENDAR_BY_DATE -> {
                                    resultsRepository.getCalendarResultsSuspend(tab.contentUrl)
                                }
                                ResultsTopTabContentMode.WEB -> Unit
                            }
                        }
                    }.awaitAll()
                }
            }
        }
    }
}
