package com.galneria.auth.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.dp
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.auth.provider.GoogleAuthProvider
import com.galneria.data.local.LoginPrivateCfg
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AuthScreensTest.PageScaleWebView::class])
class AuthScreensTest {
    private val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup()
    private val activity = screen.get()

    /** Ends the compositions and runs what they leave queued, so no Compose work is lost for the next test class. */
    @After fun closeScreen() = screen.pause().stop().destroy().run { idle() }

    @Test
    fun signInScreenStartsGoogleSignInAndOpensSupport() {
        val auth = AuthViewModelProvider.authViewModelInstance
        auth.setPrivateLoginConfig(LoginPrivateCfg("", "", "", listOf(" googleAndroid "), emptyList(), "", ""))
        val provider = GoogleAuthProvider(activity, auth)
        var support = 0
        activity.setContent {
            UserSignInFullScreenComposable(0.dp, onCompleteGoogleSignInAction = {}, onPrivacyPolicyClick = {},
                onSupportLinkClick = { support++ }, authProvider = provider)
        }
        activity.window.decorView.click("Continuar con Google")
        assertEquals(provider.getSigninIntent().component, shadowOf(activity).nextStartedActivityForResult.intent.component)
        activity.window.decorView.click("¿Necesitas ayuda? Escríbenos")
        assertEquals(1, support)
    }

    @Test
    fun profileLogOutCallsTheLogoutAction() {
        var loggedOut = 0
        activity.setContent {
            UserDataComposable(0.dp, onRelatedAppsClick = {}, onUpdateClick = {}, onPolicyClick = {},
                onLogOutClick = { loggedOut++ }, onDeleteAccount = {})
        }
        activity.window.decorView.click("Cerrar sesión")
        assertEquals(1, loggedOut)
    }

    @Test
    fun articleBodyTakesTheHeightItsPageReports() {
        activity.setContent { Column(Modifier.verticalScroll(rememberScrollState())) { ArticleBodyWebViewComposable("https://example.com/nota") } }
        // No idle() while the spinner's endless animation runs: the height report comes first and ends it.
        val container = activity.window.decorView.find(NestedScrollableWebViewContainer::class.java)
        val web = shadowOf(container.webView)
        assertEquals("https://example.com/nota", web.lastLoadedUrl)

        // The page loads; the injected observer reports 600 CSS px through the bridge.
        web.webViewClient.onPageStarted(container.webView, web.lastLoadedUrl, null)
        web.webViewClient.onPageFinished(container.webView, web.lastLoadedUrl)
        (web.getJavascriptInterface("AndroidHeightBridge") as ArticleHeightJsBridge).onHeightChanged("600", "1")
        idle()
        assertEquals(600, container.height)
    }

    /** The page is drawn at scale 1, as a WebView that has laid out its page reports. */
    @Implements(WebView::class)
    class PageScaleWebView : ShadowWebView() {
        @Implementation fun getScale() = 1f
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps the node of the window under this view that shows [text]. */
    private fun View.click(text: String) {
        idle()
        find(ViewRootForTest::class.java).semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            .first { node -> SemanticsActions.OnClick in node.config && node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            .config[SemanticsActions.OnClick].action!!()
        idle()
    }

    private fun <T> View.find(type: Class<T>): T =
        if (type.isInstance(this)) type.cast(this)
        else (this as ViewGroup).let { group -> (0 until group.childCount).firstNotNullOf { runCatching { group.getChildAt(it).find(type) }.getOrNull() } }
}
