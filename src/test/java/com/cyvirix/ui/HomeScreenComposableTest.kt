/*
 * Drives the home screen in three steps. First it taps a promo and checks that its id and its
 * module's headline reach the callback. Then it replaces the home JSON, pulls to refresh, and
 * checks that the new content reaches the Remote Config fetch. Last it takes the screen out of
 * composition and back, and checks the list's scroll position comes back from the view model. The
 * onHome flag does this without recreating the activity or the view model.
 */
package com.cyvirix.ui

import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.dp
import com.cyvirix.data.di.DependencyProvider
import com.cyvirix.viewModel.AppNavigationViewModel
import com.galneria.data.BackendRule
import com.galneria.data.local.Promos
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeScreenComposableTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val screen = ScreenActivity()

    @Test
    fun homeShowsItsModulesRefreshesOnPullAndKeepsItsScrollAcrossTabs() {
        backend.remoteConfig()
        // Built outside composition, so the view model and its saved scroll position outlive the
        // screen leaving composition.
        val viewModel = AppNavigationViewModel(RuntimeEnvironment.getApplication())
        val onHome = mutableStateOf(true)
        var tapped: Pair<Promos, String?>? = null
        val activity = screen.activity
        activity.setContent {
            val home by viewModel.aztecaDeportesHome.collectAsState()
            if (onHome.value) {
                // home is null until the flow emits, and null modules are passed until then.
                HomeScreenComposable(home?.modules, 0.dp, { promo, headline -> tapped = promo to headline }, viewModel)
            }
        }
        val root = activity.window.decorView.composeRoot()
        awaitTexts(root, "Gran final del futbol mexicano")
        root.click("Gran final del futbol mexicano")
        // The pair is reduced to the promo id and headline, so the whole Promos object is never
        // compared.
        assertEquals("n1" to "Lo último", tapped?.let { it.first.id to it.second })

        // A pull refreshes Remote Config and the home JSON, then bumps the refresh trigger.
        backend.put("/app/index/homepage-rawjson", """{"modules":[{"view":"simpleList","headline":"Nuevo","promos":[]}]}""")
        // Starts a quarter of the way down the view and moves 1200 px down in 20 steps, as a pull
        // to refresh does.
        root.view.dragDown(1200f)
        // Both conditions are needed: the trigger can already be above 0 while the refresh is
        // still running.
        awaitUi { viewModel.refreshTrigger.value.takeIf { it > 0 && !viewModel.isRefreshing.value } }
        assertEquals("Nuevo", DependencyProvider.provideRemoteConfigFetch().homeContent?.modules?.single()?.headline)

        // Leaving the tab and coming back starts the list where it was left.
        root.view.dragDown(-300f)
        // Requiring an index above 0 makes sure a real scroll has been saved, not the starting
        // position.
        val saved = awaitUi { viewModel.homeScrollPosition.value.takeIf { it.firstVisibleItemIndex > 0 } }
        onHome.value = false
        // Confirms the screen has left composition before it is shown again.
        awaitUi { root.texts().takeIf { "Gran final del futbol mexicano" !in it } }
        onHome.value = true
        // list() throws from first while no scrollable list node exists; runCatching turns that
        // into null, so polling goes on.
        awaitUi { runCatching { root.list() }.getOrNull() }
        assertEquals(saved, viewModel.homeScrollPosition.value)
    }

    /**
     * Picks the node that has a vertical scroll range and supports ScrollToIndex, which is how a
     * lazy list exposes itself in semantics.
     */
    private fun androidx.compose.ui.platform.ViewRootForTest.list() =
        nodes().first { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null && SemanticsActions.ScrollToIndex in it.config }
}
