package com.cyvirix.ui

import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.unit.dp
import com.cyvirix.data.di.DependencyProvider
import com.cyvirix.navigation.ArticleDetailRoute
import com.cyvirix.navigation.WebResultsRoute
import com.galneria.data.BackendRule
import com.galneria.data.local.Promos
import com.galneria.data.mapper.toNavArg
import com.galneria.utils.ui.WebViewComposable
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArticleDetailRouteTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val screen = ScreenActivity()

    private val activity get() = screen.activity

    private fun homePromo(id: String): Promos {
        backend.remoteConfig()
        return awaitUi { DependencyProvider.provideRemoteConfigFetch().homeContent }
            .modules.flatMap { it.promos }.single { it.id == id }
    }

    @Test
    fun articleRouteFetchesThePermanentLinkAndShowsItsBodyAndExtras() {
        val route = ArticleDetailRoute.from(homePromo("n1").toNavArg(), "Lo último")
        var tapped: String? = null
        activity.setContent {
            ArticleWithExtrasScreenComposable(route.decodePromo(), route.headline, 0.dp, {}, { promo, _ -> tapped = promo.id })
        }
        val body = awaitUi { activity.window.decorView.findViews<WebView>().singleOrNull() }
        assertEquals("${backend.server.base}/notas/n1/cuerpo", shadowOf(body).lastLoadedUrl)
        // The extras follow the body's 500dp placeholder, below the first screen.
        val root = activity.window.decorView.composeRoot()
        root.nodes().first { SemanticsActions.ScrollToIndex in it.config }.config[SemanticsActions.ScrollToIndex].action!!(1)
        awaitTexts(root, "Toluca y Tigres, la previa")
        root.click("Toluca y Tigres, la previa")
        assertEquals("n3", tapped)
    }

    @Test
    fun aWebNoteRouteShowsItsPage() {
        val route = WebResultsRoute.from(homePromo("n2").toNavArg())
        activity.setContent { WebViewComposable(url = route.decodePromo().linkPermanente) }
        val page = awaitUi { activity.window.decorView.findViews<WebView>().singleOrNull() }
        assertEquals("${backend.server.base}/notas/n2", shadowOf(page).lastLoadedUrl)
    }
}
