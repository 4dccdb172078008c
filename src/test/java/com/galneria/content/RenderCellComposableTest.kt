/*
 * Renders the home modules from the remote config served by BackendRule with RenderCellComposable.
 * The test checks that each module type shows its headline and promos, and that tapping a promo
 * reports it together with its module's headline. Texts are read from the merged semantics tree of
 * the Compose root found under the activity's decor view. The test waits until a card from the
 * separately loaded match bar appears before it checks the rest.
 */
package com.galneria.content

import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.cyvirix.data.di.DependencyProvider
import com.cyvirix.ui.ScreenActivity
import com.galneria.data.BackendRule
import com.galneria.data.local.Promos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RenderCellComposableTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val screen = ScreenActivity()

    @Test
    fun homeModulesOfEachViewTypeShowTheirPromosAndATapReportsThePromo() {
        backend.remoteConfig()
        // Waits until the remote config fetch exposes home content, whose modules are rendered
        // below.
        val home = backend.await { DependencyProvider.provideRemoteConfigFetch().homeContent }
        var tapped: Pair<Promos, String?>? = null
        val activity = screen.activity
        activity.setContent {
            RenderCellComposable(
                items = home.modules,
                onFeaturedClick = { promo, headline -> tapped = promo to headline },
                moveTabsMenuOnly = false
            )
        }
        val root = activity.window.decorView.findRoot()

        // simpleList, sliderThumbs and portraitSimpleListThumbs show their headline and promos;
        // the Caliente bar shows the match cards of its first sport, loaded from its own URL.
        backend.await { root.textNodes().takeIf { nodes -> nodes.any { "TOL" in it.texts() } } }
        val texts = root.textNodes().flatMap { it.texts() }
        listOf(
            "Lo último", "Gran final del futbol mexicano", "Destacados", "Toluca levanta el título",
            "Series", "Historias del Mundial", "TIG"
        ).forEach { assertTrue("$it not shown in $texts", it in texts) }

        // With merging on, a promo's title and its click action sit on one node, so this finds the
        // tappable card.
        root.textNodes().first { "Historias del Mundial" in it.texts() && SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // onFeaturedClick is expected to receive the tapped promo, id p1, and the headline of the
        // module it sits in.
        assertEquals("p1" to "Series", tapped?.let { it.first.id to it.second })
    }

    /**
     * Searches the view tree depth first for the Compose root. runCatching skips children whose
     * cast to ViewGroup throws or that hold no root. firstNotNullOf throws if no child yields a
     * root.
     */
    private fun View.findRoot(): ViewRootForTest =
        this as? ViewRootForTest
            ?: (this as ViewGroup).let { group -> (0 until group.childCount).firstNotNullOf { runCatching { group.getChildAt(it).findRoot() }.getOrNull() } }

    private fun ViewRootForTest.textNodes(): List<SemanticsNode> =
        semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).filter { it.texts().isNotEmpty() }

    /**
     * A node without Text gives an empty list, so such nodes drop out of textNodes.
     */
    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
}
