/*
 * Renders a home feed from the homepage refresh use case through the new bridge, and two
 * hand-built legacy videoSlider modules through the legacy bridge. It then checks their texts and
 * the video data each tap sends. A VideoNavigationHandler provided through
 * LocalVideoNavigationHandler records every request to open the player instead of navigating. The
 * expected values pin each video's url, live flag, duration and playlist title. They show that a
 * legacy promo without a video field uses its source, and that legacy videos take their module
 * headline as the playlist title.
 */
package com.galneria.content

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.cyvirix.ui.ScreenActivity
import com.cyvirix.video.LocalVideoNavigationHandler
import com.cyvirix.video.VideoContentData
import com.cyvirix.video.VideoNavigationHandler
import com.galneria.data.BackendRule
import com.galneria.data.homefeed.model.NetworkResult
import com.galneria.data.homefeed.provider.homeFeedProvider
import com.galneria.data.local.Modules
import com.galneria.data.local.Promos
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RenderCellComposableV2Test {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val screen = ScreenActivity()

    @Test
    fun newAndLegacyModulesRenderThroughTheContractsAndOpenTheirVideos() {
        // runBlocking waits for the refresh, and the cast to Success makes the test fail with a
        // ClassCastException if any other result comes back.
        val home = runBlocking { (homeFeedProvider(RuntimeEnvironment.getApplication()).refreshHomepageUseCase() as NetworkResult.Success).data }
        val legacy = listOf(Modules(view = "videoSlider", headline = "Videos",
            promos = listOf(Promos(id = "v1", title = "Gol de último minuto", contentType = "video", video = "vid-9", section = "futbol"))),
            // A legacy video promo without a video field plays its source.
            Modules(view = "videoSlider", headline = "Resúmenes",
                promos = listOf(Promos(id = "v2", title = "Resumen sin video", contentType = "video", source = "src-9", section = "futbol"))))
        val opened = mutableListOf<VideoContentData>()
        val activity = screen.activity
        activity.setContent {
            // Records the VideoContentData for each tap, in tap order.
            CompositionLocalProvider(LocalVideoNavigationHandler provides object : VideoNavigationHandler {
                override fun navigateToVideoPlayer(videoData: VideoContentData) { opened += videoData }
            }) {
                Column {
                    RenderCellComposableNewBridge(home, onFeaturedClick = { _, _ -> }, onIsUserRequired = {})
                    RenderCellComposableLegacyBridge(legacy, onFeaturedClick = { _, _ -> }, onIsUserRequired = {})
                }
            }
        }
        val root = activity.window.decorView.findRoot()

        // tabs -> chips, posterCarousel -> cards, barraCaliente -> the bar's match cards; the legacy videoSlider -> its group.
        backend.await { root.texts().takeIf { "TIG" in it } }
        listOf("Inicio", "Futbol", "La final en video", "Partido en vivo", "Videos", "Gol de último minuto")
            .forEach { assertTrue("$it not shown in ${root.texts()}", it in root.texts()) }

        root.tap("La final en video")
        root.tap("Gol de último minuto")
        root.tap("Resumen sin video")
        // vid-1 with 130_000 ms comes from the feed; the legacy promos are built with no duration,
        // so 0 is expected for them.
        assertEquals(
            listOf(Triple("vid-1", false, 130_000L), Triple("vid-9", false, 0L), Triple("src-9", false, 0L)),
            opened.map { Triple(it.url, it.isLive, it.durationMs) },
        )
        // The feed video has no playlist title, while each legacy video takes its module's
        // headline.
        assertEquals(listOf(null, "Videos", "Resúmenes"), opened.map { it.playlistTitle })
    }

    /**
     * Searches child views depth first for the Compose root; runCatching skips children whose cast
     * fails or that hold no root.
     */
    private fun View.findRoot(): ViewRootForTest =
        this as? ViewRootForTest
            ?: (this as ViewGroup).let { group -> (0 until group.childCount).firstNotNullOf { runCatching { group.getChildAt(it).findRoot() }.getOrNull() } }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /**
     * Without merging, each text is listed on the node that declares it, so texts nested inside
     * cards are found too.
     */
    private fun ViewRootForTest.texts() = semanticsOwner.getAllSemanticsNodes(mergingEnabled = false).flatMap { it.texts() }

    /**
     * Calls the click action of the first clickable merged node showing text, then idles the main
     * looper so work posted by the click runs before the next tap or check.
     */
    private fun ViewRootForTest.tap(text: String) {
        semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            .first { SemanticsActions.OnClick in it.config && text in it.texts() }
            .config[SemanticsActions.OnClick].action!!()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
