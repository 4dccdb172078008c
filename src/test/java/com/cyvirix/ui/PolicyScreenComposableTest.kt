/*
 * Checks that the policy screen loads the email support link from Remote Config, unchanged, in its
 * only WebView.
 */
package com.cyvirix.ui

import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.ui.unit.dp
import com.galneria.data.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PolicyScreenComposableTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val screen = ScreenActivity()

    @Test
    fun theEmailSupportPageOpensTheSupportLinkOfRemoteConfig() {
        val link = backend.remoteConfig().emailSupportLink
        val activity = screen.activity
        activity.setContent { PolicyScreenComposable(0.dp, link) }
        // singleOrNull gives null for no WebView or several, so the wait ends only once exactly
        // one is in the hierarchy.
        val page = awaitUi { activity.window.decorView.findViews<WebView>().singleOrNull() }
        assertEquals("mailto:soporte@sportsapp.example", shadowOf(page).lastLoadedUrl)
    }
}
