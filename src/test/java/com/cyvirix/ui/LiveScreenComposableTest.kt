/*
 * Checks that the live screen shows the modules of the live URL from Remote Config and passes a
 * tapped promo's id and headline to onFeaturedClick. It also checks that a pull loads the modules
 * again after the endpoint's JSON is replaced.
 */
package com.cyvirix.ui

import androidx.activity.compose.setContent
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import com.cyvirix.viewModel.LiveViewModel
import com.galneria.data.BackendRule
import com.galneria.data.local.Promos
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveScreenComposableTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val screen = ScreenActivity()

    @Test
    fun liveShowsTheLiveUrlModulesAndAPullLoadsThemAgain() {
        val liveUrl = backend.remoteConfig().liveURL!!
        var tapped: Pair<Promos, String?>? = null
        val activity = screen.activity
        activity.setContent { LiveScreenComposable(0.dp, liveUrl, onFeaturedClick = { promo, headline -> tapped = promo to headline }) }
        val root = activity.window.decorView.composeRoot()
        awaitTexts(root, "Partido en vivo")
        root.click("Partido en vivo")
        assertEquals("v1" to "En vivo ahora", tapped?.let { it.first.id to it.second })

        // The headline stays the same and only the promo changes, so only the new title can prove
        // a reload.
        backend.put("/app/screen/en-vivo", """{"modules":[{"view":"simpleList","headline":"En vivo ahora","promos":[{"id":"v2","title":"Segundo tiempo"}]}]}""")
        root.view.dragDown(1200f)
        // With the activity as owner and liveUrl as key, the provider returns the instance stored
        // under that key, or creates one if none exists.
        val viewModel = ViewModelProvider(activity)[liveUrl, LiveViewModel::class.java]
        // The wait needs both the new title and refreshing to be over, so the test does not end in
        // the middle of a refresh.
        awaitUi { root.texts().takeIf { "Segundo tiempo" in it && !viewModel.isRefreshing.value } }
    }
}
