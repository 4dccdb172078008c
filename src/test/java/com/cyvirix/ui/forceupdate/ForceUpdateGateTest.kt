/*
 * Checks the force-update gate. An installed version name below the minimum in the home JSON makes
 * the gate show a clickable update screen. Tapping it starts an activity for the store page, and
 * onContinueToApp is never called.
 */
package com.cyvirix.ui.forceupdate

import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import com.cyvirix.ui.ScreenActivity
import com.cyvirix.ui.composeRoot
import com.cyvirix.ui.nodes
import com.cyvirix.viewModel.AppNavigationViewModel
import com.galneria.data.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForceUpdateGateTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val screen = ScreenActivity()

    @Test
    fun anInstalledVersionBelowTheHomeMinimumShowsTheUpdateScreenWhoseTapOpensTheStore() {
        val app = RuntimeEnvironment.getApplication()
        // The installed version is changed through the package manager shadow before setContent,
        // so the gate reads the lowered value.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "10.9.0"
        backend.remoteConfig()
        var continued = false
        val activity = screen.activity
        activity.setContent { ForceUpdateGateComposable(AppNavigationViewModel(app), onContinueToApp = { continued = true }) }

        // The home JSON's forceUpdate module asks for 11.0.0: the gate shows the full-screen update
        // image, and with no Play update to start a tap opens the store page it names.
        val root = activity.window.decorView.composeRoot()
        // Polls until some node offers OnClick; the first clickable node found is taken as the
        // update image.
        val updateImage = backend.await {
            root.nodes().firstOrNull { SemanticsActions.OnClick in it.config }
        }
        updateImage.config[SemanticsActions.OnClick].action!!.invoke()
        // nextStartedActivity stays null until the tap starts something, so the result is polled.
        val store = backend.await { shadowOf(app).nextStartedActivity }
        assertEquals("https://play.google.com/store/apps/details?id=com.cyvirix.deportes", store.dataString)
        // Showing the update screen must not also let the user through to the app.
        assertFalse(continued)
    }
}
