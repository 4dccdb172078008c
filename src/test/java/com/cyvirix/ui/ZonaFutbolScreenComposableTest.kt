/*
 * Builds the screen's items from the promos of the home content's Destacados module. A Chips item
 * comes first, then the first promo as the featured video and the rest as feed videos. The test
 * checks that the screen shows them, shows a duration, and runs only the tapped video's open
 * action.
 */
package com.cyvirix.ui

import androidx.activity.compose.setContent
import androidx.compose.ui.unit.dp
import com.cyvirix.data.di.DependencyProvider
import com.galneria.content.data.ZonaFutbolVideoUi
import com.galneria.data.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZonaFutbolScreenComposableTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val screen = ScreenActivity()

    @Test
    fun theFeaturedVideoAndTheFeedAreShownAndOpenOnTap() {
        backend.remoteConfig()
        // Home content arrives after Remote Config loads, so the wait polls until it is non-null.
        val videos = awaitUi { DependencyProvider.provideRemoteConfigFetch().homeContent }
            .modules.single { it.headline == "Destacados" }.promos
        val opened = mutableListOf<String>()
        val items = listOf(ZonaFutbolItemUi.Chips) + videos.mapIndexed { index, promo ->
            val video = ZonaFutbolVideoUi(promo.id, promo.title, promo.section, promo.image, promo.durationTime) { opened += promo.id }
            // Only index 0 becomes Featured; every later promo becomes a FeedVideo.
            if (index == 0) ZonaFutbolItemUi.Featured(video) else ZonaFutbolItemUi.FeedVideo(video)
        }
        val activity = screen.activity
        activity.setContent { ZonaFutbolScreenComposable(0.dp, items) }
        val root = activity.window.decorView.composeRoot()
        awaitTexts(root, "Las mejores jugadas de la semana")
        assertTrue("02:15" in root.texts())
        root.click("Las mejores jugadas de la semana")
        // Each video's action appends its own id, so a single entry shows that no other video's
        // action ran.
        assertEquals(listOf("f2"), opened)
    }
}
