/*
 * Tests the results area on a tall screen. The first test renders the results route by itself and
 * checks the selector tabs, each sport's row, bold winners, day picking in the calendar strip and
 * a web tab's page. The second mounts the full nav host, goes to the results route, opens a
 * section's detail, checks its calendar web tab and comes back. Before each test the results
 * repository cache is cleared and Remote Config is loaded, so no test reads results cached by an
 * earlier one.
 */
package com.cyvirix.ui.results

import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.compose.rememberNavController
import com.cyvirix.data.MainDestinationEnum
import com.cyvirix.navigation.ResultsDetailRoute
import com.cyvirix.ui.AppNavHostBottomBarComposable
import com.cyvirix.ui.ScreenActivity
import com.cyvirix.ui.awaitTexts
import com.cyvirix.ui.awaitUi
import com.cyvirix.ui.click
import com.cyvirix.ui.composeRoot
import com.cyvirix.ui.findViews
import com.cyvirix.ui.texts
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.auth.utils.LocalModalLoginState
import com.galneria.auth.utils.ModalLoginState
import com.galneria.data.BackendRule
import com.galneria.data.results.ResultsRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall screen keeps every section on it.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ResultsScreenTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val screen = ScreenActivity()

    /**
     * A getter, so each read returns the activity the rule's before() has already set up.
     */
    private val activity get() = screen.activity

    @Before
    fun startData() {
        ResultsRepository.clearCache()
        backend.remoteConfig()
    }

    @Test
    fun theResultsTabShowsItsTabsSportRowsCalendarStripAndWebTab() {
        activity.setContent {
            ResultsRouteComposable(
                bottomPadding = 0.dp,
                onOpenMatchDetail = {},
                onOpenViewMore = {},
                onOpenCalendarDetail = {},
                onOpenStatsDetail = {},
            )
        }
        val root = activity.window.decorView.composeRoot()
        // Tabs of the selector (one without a URL is left out) and the sections of the first one.
        awaitTexts(root, "Futbol", "Liga MX por fecha", "Posiciones", "Liga MX", "Tenis", "Béisbol", "Fórmula 1")
        // Checks that the selector does not show the Sin contenido text once its tabs and sections
        // are on screen.
        assertFalse("Sin contenido" in root.texts())

        // Each section shows the row of its sport.
        awaitTexts(
            root,
            "Final", "45", "67", // tennis sets with their tie-break
            "C", "H", "E", // baseball runs, hits, errors
            "Gran Premio de México", "#11 S. Pérez", "Red Bull", "Pos", "Pts", "18", "En vivo", // formula
        )
        // Winners are bold, as the data says.
        assertEquals(
            listOf(true, false, true, false, false, true),
            listOf("Toluca", "Tigres", "A. Pérez", "B. Ruiz", "Naranjeros", "Tomateros").map { root.isBold(it) },
        )

        // The calendar tab shows its dates, today's first; picking another shows that day.
        root.click("Liga MX por fecha")
        // Today's entry, labelled Hoy, is selected first, so its day is shown and the other day is
        // not.
        awaitTexts(root, "Hoy", "15 dic", "2026-12-16")
        assertFalse("2026-12-15" in root.texts())
        // Picking another day must replace the content, which the absence of the earlier day's
        // date confirms.
        root.click("15 dic")
        awaitTexts(root, "Monterrey", "2026-12-15")
        assertFalse("2026-12-16" in root.texts())

        // A web tab shows its page.
        root.click("Posiciones")
        val web = awaitUi { activity.window.decorView.findViews<WebView>().singleOrNull() }
        assertEquals("${backend.server.base}/resultados/posiciones.html", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun aSectionOpensItsDetailThroughTheAppNavHostAndBackReturns() {
        // Assigned during composition, so it can be read only after setContent has composed.
        lateinit var nav: NavHostController
        activity.setContent {
            nav = rememberNavController()
            // remember keeps one ModalLoginState across recompositions.
            CompositionLocalProvider(LocalModalLoginState provides remember { ModalLoginState() }) {
                AppNavHostBottomBarComposable(
                    modules = null,
                    navController = nav,
                    bottomPadding = 0.dp,
                    onNavigate = { nav.navigate(it.route) },
                    authViewModel = AuthViewModelProvider.authViewModelInstance,
                    appNavigationViewModel = viewModel(),
                )
            }
        }
        val root = activity.window.decorView.composeRoot()
        // Waits until the nav graph is set, since navigating a NavController before that throws.
        awaitUi { nav.currentDestination }
        nav.navigate(MainDestinationEnum.Results.route)
        awaitTexts(root, "Ver todos")
        root.click("Ver todos")

        // The detail route shows the section's header, its tabs and every match of the section.
        awaitTexts(root, "Liga MX", "Resultados", "Calendario", "Estadísticas", "América", "Cruz Azul", "Toluca")
        // hasRoute checks the destination against the type-safe route class, not a route string.
        assertTrue(nav.currentDestination!!.hasRoute<ResultsDetailRoute>())
        root.click("Calendario")
        val web = awaitUi { activity.window.decorView.findViews<WebView>().singleOrNull() }
        // The calendar page URL is built from the section's slug and a date.
        assertEquals("${backend.server.base}/resultados/calendario/liga-mx/2026-12-16", shadowOf(web).lastLoadedUrl)

        // Back through the dispatcher pops the detail destination off the back stack.
        activity.onBackPressedDispatcher.onBackPressed()
        awaitUi { nav.currentDestination?.route?.takeIf { it == MainDestinationEnum.Results.route } }
        awaitTexts(root, "Futbol", "Fórmula 1")
    }

    /**
     * Merging is off so each text node keeps its own text layout. GetTextLayoutResult fills the
     * list, and single() expects exactly one layout for the node showing the text.
     */
    private fun ViewRootForTest.isBold(text: String): Boolean {
        val layout = mutableListOf<TextLayoutResult>()
        semanticsOwner.getAllSemanticsNodes(mergingEnabled = false).first { node -> text in node.texts() }
            .config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layout)
        return layout.single().layoutInput.style.fontWeight == FontWeight.Bold
    }
}
