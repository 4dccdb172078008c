/*
 * Exercises the auth view model and the sign-in modal against the backend served by BackendRule,
 * with tracker events sent to a separate local server. By rule order, BackendRule wraps
 * ScreenActivity. Each test calls startDataLayer, which loads remote config, swaps in a tracker
 * aimed at that server and adds the Play services version to the app's metadata. The first test
 * walks federated login, the session check and logout through the shared AuthViewModelProvider
 * instance. The second composes the modal as a host screen would and checks that closing an
 * optional sign-in runs the pending content and reports a skip.
 */
package com.galneria.auth

import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.cyvirix.data.di.DependencyProvider
import com.cyvirix.ui.ScreenActivity
import com.cyvirix.ui.awaitTexts
import com.cyvirix.ui.awaitUi
import com.cyvirix.ui.composeRoot
import com.cyvirix.ui.nodes
import com.galneria.auth.data.UserDataEnum
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.auth.provider.GoogleAuthProvider
import com.galneria.auth.provider.LoginProvider
import com.galneria.auth.ui.UserSignInModalComposable
import com.galneria.auth.utils.ModalLoginState
import com.galneria.data.BackendRule
import com.galneria.data.cpd.MediarithmicsProvider
import com.galneria.data.cpd.MediarithmicsTracker
import com.galneria.data.local.LoginPrivateCfg
import android.os.Bundle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class AuthViewModelTest {
    /**
     * order = 0 makes the backend rule the outer one, so it is set up before the activity rule and
     * torn down after it.
     */
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val screen = ScreenActivity()

    /** Mediarithmics events go to a stand-in of their own, so no pooled connection outlives the test. */
    private val tracking = BackendStandIn(port = 0).start()

    @After fun stopTracking() {
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        tracking.stop()
    }

    /** Starts the data layer with its Mediarithmics events sent to [tracking]. */
    private fun startDataLayer() {
        backend.remoteConfig()
        val app = RuntimeEnvironment.getApplication()
        // Sets the private mediarithmicsTracker field of the DependencyProvider object by
        // reflection, so tracker events from the data layer are posted to tracking.base.
        DependencyProvider::class.java.getDeclaredField("mediarithmicsTracker").apply { isAccessible = true }
            .set(DependencyProvider, MediarithmicsTracker(app, MediarithmicsProvider(domain = tracking.base)))
        // The Play services version entry that the manifest merger brings from play-services-basement
        val appInfo = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        // Keeps any metadata already present and adds only the version integer, which is read from
        // the Play services resource.
        appInfo.metaData = (appInfo.metaData ?: Bundle()).apply {
            putInt("com.google.android.gms.version", app.resources.getInteger(com.google.android.gms.common.R.integer.google_play_services_version))
        }
    }

    @Test
    fun federatedLoginKeepsTheSessionAndLogoutClearsIt() {
        startDataLayer()
        val context = RuntimeEnvironment.getApplication()
        val auth = AuthViewModelProvider.authViewModelInstance
        var loggedIn: Triple<String, String, String>? = null
        var loggedOut = false
        // The success callback receives the im id, the email and the display name; they are
        // captured so they can be compared with the stored values below.
        auth.onLoginSuccessAction = { im, email, name -> loggedIn = Triple(im, email, name) }
        auth.onLogoutAction = { loggedOut = true }
        auth.saveEmail(context, "ana@example.com")

        var result: Boolean? = null
        val provider = LoginProvider("google-access", "google",
            mapOf("givenName" to "Ana", "familyName" to "López", "name" to "Ana López", "email" to "ana@example.com"))
        // The result comes back through the callback, so backend.await is used to wait until
        // result has been set.
        auth.federateLogin(provider, context) { result = it }
        assertEquals(true, backend.await { result })

        // The /login request must carry the login-key API key header, and its JSON body must hold
        // the provider token and the device channel.
        val login = backend.server.received.first { it.path == "/login" }
        assertEquals("login-key", login.headers["x-api-key"])
        val sent = JSONObject(login.body)
        assertEquals("google-access", sent.getJSONObject("provider").getString("token"))
        assertEquals("deportes-app", sent.getJSONObject("data_device").getString("channelId"))

        val im = auth.getId(context, UserDataEnum.KEY_IM)
        // The stored login token is expected to be the stored im id with tk- in front, which ties
        // it to the id the login produced.
        assertEquals("tk-$im", auth.getId(context, UserDataEnum.TOKEN_LOGIN))
        assertEquals(Triple(im, "ana@example.com", "Ana López"), loggedIn)
        assertEquals("AL", auth.userInitials.value)
        // The first request the tracking server receives must carry the new im id as the user
        // account id.
        assertEquals(im, JSONObject(backend.await { tracking.received.firstOrNull() }.body).getString("\$user_account_id"))
        var session: Boolean? = null
        auth.sessionStatus(context) { session = it }
        assertEquals(true, backend.await { session })

        auth.logOutSession(context)
        assertEquals(true, loggedOut)
        // After logout the token reads back as an empty string, and the session check below must
        // then report false.
        assertEquals("", auth.getId(context, UserDataEnum.TOKEN_LOGIN))
        // session is reset to null so the await waits for the new callback instead of returning
        // the earlier true at once.
        session = null
        auth.sessionStatus(context) { session = it }
        assertEquals(false, backend.await { session })
    }

    @Test
    fun signInModalOpensFromItsStateAndClosingItIsASkip() {
        startDataLayer()
        val auth = AuthViewModelProvider.authViewModelInstance
        // Only google is listed as a provider in the private login config; the modal is expected
        // to show the Google button.
        auth.setPrivateLoginConfig(LoginPrivateCfg("", "", "", listOf("google"), emptyList(), "", ""))
        val modal = ModalLoginState()
        var pending = 0
        val activity = screen.activity
        activity.setContent {
            // As the main screen hosts it: an optional sign-in lets the pending content run when skipped
            if (modal.getShowModalSignIn()) UserSignInModalComposable(Modifier, authProvider = GoogleAuthProvider(activity, auth),
                onDismissRequest = { if (modal.getOptionalValue()) modal.contentToOpen?.invoke(); modal.closeModalSignIn() })
        }
        // isOptional = true is what makes the dismiss handler above run the pending lambda, so
        // pending counts that run.
        modal.openModalSignIn({ pending++ }, isOptional = true)
        val sheet = awaitUi { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        val root = sheet.window!!.decorView.composeRoot()
        awaitTexts(root, "Inicia sesión", "Continuar con Google")

        // Finds the close control by its content description and calls its semantics click action
        // directly, with no touch event.
        root.nodes().first { "Cerrar" in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
            .config[SemanticsActions.OnClick].action!!()
        // takeIf is used so the wait ends only once the sheet is no longer showing.
        awaitUi { (!sheet.isShowing).takeIf { it } }
        assertEquals(false, modal.getShowModalSignIn())
        assertEquals(1, pending)
        // The skip must arrive as the first event in the first request the tracking server
        // receives.
        val event = JSONObject(backend.await { tracking.received.firstOrNull() }.body).getJSONArray("\$events").getJSONObject(0)
        assertEquals("LOGIN_SKIP", event.getString("\$event_name"))
    }
}
