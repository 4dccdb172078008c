/*
 * Renders the sign-in, profile, related-apps and article-body composables in a Robolectric
 * activity. The tests drive them through semantics click actions or through callbacks of the
 * shadow WebView. Each test sets its own content on the activity held by the ScreenActivity rule,
 * and any dialog still showing is dismissed after each test. PageScaleWebView is installed through
 * @Config so WebView reports a scale of 1 while the article height is measured.
 */
package com.galneria.auth.ui

import android.os.Looper
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyvirix.ui.ScreenActivity
import com.cyvirix.ui.awaitTexts
import com.cyvirix.ui.awaitUi
import com.cyvirix.ui.click
import com.cyvirix.ui.composeRoot
import com.cyvirix.ui.findViews
import com.galneria.auth.data.RelatedAppData
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.auth.provider.GoogleAuthProvider
import com.galneria.data.local.LoginPrivateCfg
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AuthScreensTest.PageScaleWebView::class])
class AuthScreensTest {
    @get:Rule val screen = ScreenActivity()
    /**
     * A getter, so each use reads the activity the rule holds for the current test.
     */
    private val activity get() = screen.activity

    /** No dialog outlives its test, whatever the test left open. */
    @After fun closeDialogs() = ShadowDialog.getShownDialogs().forEach { it.dismiss() }

    @Test
    fun signInScreenStartsGoogleSignInAndOpensSupport() {
        val auth = AuthViewModelProvider.authViewModelInstance
        // The provider name is padded with spaces, yet the Google button is still expected, so the
        // name is expected to be trimmed before it is matched.
        auth.setPrivateLoginConfig(LoginPrivateCfg("", "", "", listOf(" googleAndroid "), emptyList(), "", ""))
        val provider = GoogleAuthProvider(activity, auth)
        var support = 0
        activity.setContent {
            UserSignInFullScreenComposable(0.dp, onCompleteGoogleSignInAction = {}, onPrivacyPolicyClick = {},
                onSupportLinkClick = { support++ }, authProvider = provider)
        }
        val root = activity.window.decorView.composeRoot()
        awaitTexts(root, "Continuar con Google")
        root.click("Continuar con Google")
        // The click must start the provider's own sign-in intent for a result; only the component
        // of the two intents is compared.
        assertEquals(provider.getSigninIntent().component, shadowOf(activity).nextStartedActivityForResult.intent.component)
        root.click("¿Necesitas ayuda? Escríbenos")
        assertEquals(1, support)
    }

    @Test
    fun profileLogsOutAndDeletesTheAccountOnlyOnceConfirmed() {
        val done = mutableListOf<String>()
        activity.setContent {
            UserDataComposable(0.dp, onRelatedAppsClick = {}, onUpdateClick = {}, onPolicyClick = {},
                onLogOutClick = { done += "logout" }, onDeleteAccount = { done += "delete" })
        }
        val root = activity.window.decorView.composeRoot()
        awaitTexts(root, "Cerrar sesión", "Eliminar cuenta")
        // Logout acts at once, while delete only opens a confirmation dialog, so after both clicks
        // only logout is recorded.
        root.click("Cerrar sesión")
        root.click("Eliminar cuenta")
        val alert = awaitUi { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals(listOf("logout"), done)

        // Confirming with Salir in the dialog is what runs onDeleteAccount.
        alert.window!!.decorView.composeRoot().click("Salir")
        awaitUi { (!alert.isShowing).takeIf { it } }
        assertEquals(listOf("logout", "delete"), done)
    }

    @Test
    fun relatedAppsScreenListsEachAppAndATapRunsIt() {
        val opened = mutableListOf<String>()
        activity.setContent {
            // Each entry's click lambda records its own name, so the list shows which entry the
            // tap reached.
            RelatedAppsScreenComposable(listOf("adn Noticias", "Azteca Noticias").map { RelatedAppData(it, "") { opened += it } }, 0.dp)
        }
        val root = activity.window.decorView.composeRoot()
        awaitTexts(root, "adn Noticias", "Azteca Noticias")
        root.click("Azteca Noticias")
        assertEquals(listOf("Azteca Noticias"), opened)
    }

    @Test
    fun articleBodyTakesTheHeightItsPageReports() {
        activity.setContent { Column(Modifier.verticalScroll(rememberScrollState())) { ArticleBodyWebViewComposable("https://example.com/nota") } }
        // No idle() while the spinner's endless animation runs: the height report comes first and ends it.
        val container = activity.window.decorView.findViews<NestedScrollableWebViewContainer>().single()
        val web = shadowOf(container.webView)
        // Composing the container loads the URL at once, before any page callback is simulated.
        assertEquals("https://example.com/nota", web.lastLoadedUrl)

        // The page loads; the injected observer reports 600 CSS px through the bridge.
        web.webViewClient.onPageStarted(container.webView, web.lastLoadedUrl, null)
        web.webViewClient.onPageFinished(container.webView, web.lastLoadedUrl)
        (web.getJavascriptInterface("AndroidHeightBridge") as ArticleHeightJsBridge).onHeightChanged("600", "1")
        // Idles the main looper so work queued by the bridge call runs before the height is read;
        // at scale 1 the 600 CSS px become a height of 600.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(600, container.height)
    }

    /** The page is drawn at scale 1, as a WebView that has laid out its page reports. */
    @Implements(WebView::class)
    class PageScaleWebView : ShadowWebView() {
        /**
         * Returns 1 for every scale query on a shadowed WebView.
         */
        @Implementation fun getScale() = 1f
    }
}
