/*
 * Exercises CalienteBarViewModel against the backend from BackendRule, covering the first load,
 * switching sports and picking a league. The view model is built with the marcadores endpoint URL.
 * The test then polls its uiState until the expected CalienteBarUiState.Success appears. The
 * sport, focus and league calls are made in a fixed order, and each one reloads the matches that
 * the next assertion reads.
 */
package com.galneria.content.calienteBar

import com.cyvirix.ui.put
import com.galneria.data.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalienteBarViewModelTest {
    /**
     * Starts the backend before each test and stops it after; every URL below is built from its
     * server base.
     */
    @get:Rule val backend = BackendRule()

    @Test
    fun loadsTheSportsAndMatchesAndFollowsTheSportAndLeaguePicked() {
        val viewModel = CalienteBarViewModel("${backend.server.base}/caliente/marcadores")
        // The safe cast returns null while the state is still Loading, so await keeps polling
        // until the first Success arrives.
        val loaded = backend.await { viewModel.uiState.value as? CalienteBarUiState.Success }
        assertEquals(listOf("futbol", "nfl"), loaded.sports.map { it.id })
        assertEquals(listOf("liga-mx"), loaded.sports[0].subcategories.map { it.id })
        assertEquals("${backend.server.base}/img/caliente.png", loaded.brandLogoUrl)
        // With no sport picked yet, the first sport in the list, futbol, is expected to be
        // selected.
        assertEquals("futbol", loaded.selectedSportId)
        val match = loaded.matches.single()
        // With scores 2 and 1 for TOL and TIG, the next assertion expects TEAM1 to be the winner.
        assertEquals(listOf("cm1", "TOL", "TIG", "2", "1", "Liga MX"), with(match) { listOf(id, team1Name, team2Name, score1, score2, tournament) })
        assertEquals(WinningTeam.TEAM1, match.winningTeam)

        // A sport with no matches keeps the bar with an empty carousel.
        viewModel.selectSport("nfl")
        // takeIf returns null until the carousel is empty, so the wait ends only once the nfl
        // reload has finished.
        backend.await { (viewModel.uiState.value as CalienteBarUiState.Success).takeIf { it.matches.isEmpty() } }

        // A league picked in the sheet belongs to the focused sport and loads its own matches.
        viewModel.onSportFocused("futbol")
        viewModel.onSubcategorySelected("liga-mx")
        val league = backend.await { (viewModel.uiState.value as CalienteBarUiState.Success).takeIf { it.matches.isNotEmpty() } }
        // The selected sport follows the focused sport, not the previously selected nfl, because
        // the league belongs to the sport focused before it.
        assertEquals(listOf("futbol", "liga-mx"), listOf(league.selectedSportId, league.selectedSubcategoryId))
        assertEquals("cm1", league.matches.single().id)
    }

    @Test
    fun aFirstSportWithoutMatchesStillLetsAnotherSportBePicked() {
        // Registers a list whose first sport is nfl, which the first test shows has no matches, so
        // the initial selection gets an empty carousel.
        backend.put("/caliente/nfl-first", """{"marcadoresList":[{"id":"nfl","contenido":"{{BASE}}/caliente/nfl"},{"id":"futbol","contenido":"{{BASE}}/caliente/futbol"}]}""")
        val viewModel = CalienteBarViewModel("${backend.server.base}/caliente/nfl-first")
        // Waits for any state other than Loading, so an error state also ends the wait; the cast
        // on the next line then fails the test.
        val loaded = backend.await { viewModel.uiState.value.takeIf { it !is CalienteBarUiState.Loading } }
        assertEquals(listOf("nfl", "futbol"), (loaded as CalienteBarUiState.Success).sports.map { it.id })
        viewModel.selectSport("futbol")
        // The match list is polled until it holds exactly the cm1 match loaded for futbol.
        backend.await { (viewModel.uiState.value as CalienteBarUiState.Success).matches.singleOrNull()?.takeIf { it.id == "cm1" } }
    }
}
