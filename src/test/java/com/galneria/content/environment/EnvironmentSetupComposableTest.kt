/*
 * Drives EnvironmentSetupComposable through its semantics tree inside a Robolectric activity. It
 * enters a developer key, presses the Guardar button, and then checks the home URL the data layer
 * reads from remote config. The main looper is idled after each UI action so that composition and
 * click handling finish before the next step.
 */
package com.galneria.content.environment

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.cyvirix.ui.ScreenActivity
import com.galneria.data.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EnvironmentSetupComposableTest {
    /**
     * Order 0 makes the backend the outer rule, so it starts before the activity and stops after
     * it.
     */
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val screen = ScreenActivity()

    @Test
    fun savedDeveloperKeySelectsThatDevEnvironmentForTheDataLayer() {
        val activity = screen.activity
        activity.setContent { EnvironmentSetupComposable() }
        // Runs the pending composition so the semantics nodes exist before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        // The semantics nodes are read once and reused afterwards, so their actions run against
        // this snapshot.
        val nodes = activity.window.decorView.findRoot().semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)

        // The first field is the developer key; only it is stored, under DEV_KEY.
        nodes.first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString("qa"))
        shadowOf(Looper.getMainLooper()).idle()
        // Finds the node whose merged text includes Guardar and invokes its click action directly,
        // without any touch input.
        nodes.first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "Guardar" } }
            .config[SemanticsActions.OnClick].action!!()
        shadowOf(Looper.getMainLooper()).idle()

        // After saving the key qa, the data layer is started and its published home URL is
        // expected to point at the dev path on the server.
        assertEquals("${backend.server.base}/dev/app/index/homepage-rawjson", backend.remoteConfig().homeURL)
    }

    /**
     * Walks the view tree depth-first to find the view that implements ViewRootForTest. A leaf
     * that is not a ViewGroup throws on the cast, and runCatching turns that branch into null.
     * firstNotNullOf throws if no child yields a root.
     */
    private fun View.findRoot(): ViewRootForTest =
        this as? ViewRootForTest
            ?: (this as ViewGroup).let { group -> (0 until group.childCount).firstNotNullOf { runCatching { group.getChildAt(it).findRoot() }.getOrNull() } }
}
