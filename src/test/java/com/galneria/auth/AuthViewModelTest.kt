package com.galneria.auth

import com.cyvirix.data.di.DependencyProvider
import com.galneria.auth.data.UserDataEnum
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.auth.provider.LoginProvider
import com.galneria.data.BackendRule
import com.galneria.data.cpd.MediarithmicsProvider
import com.galneria.data.cpd.MediarithmicsTracker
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
import standin.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class AuthViewModelTest {
    @get:Rule val backend = BackendRule()

    /** Mediarithmics events go to a stand-in of their own, so no pooled connection outlives the test. */
    private val tracking = BackendStandIn(port = 0).start()

    @After fun stopTracking() = tracking.stop()

    /** Starts the data layer with its Mediarithmics events sent to [tracking]. */
    private fun startDataLayer() {
        backend.remoteConfig()
        val app = RuntimeEnvironment.getApplication()
        DependencyProvider::class.java.getDeclaredField("mediarithmicsTracker").apply { isAccessible = true }
            .set(DependencyProvider, MediarithmicsTracker(app, MediarithmicsProvider(domain = tracking.base)))
        // The Play services version entry that the manifest merger brings from play-services-basement
        val appInfo = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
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
        auth.onLoginSuccessAction = { im, email, name -> loggedIn = Triple(im, email, name) }
        auth.onLogoutAction = { loggedOut = true }
        auth.saveEmail(context, "ana@example.com")

        var result: Boolean? = null
        val provider = LoginProvider("google-access", "google",
            mapOf("givenName" to "Ana", "familyName" to "López", "name" to "Ana López", "email" to "ana@example.com"))
        auth.federateLogin(provider, context) { result = it }
        assertEquals(true, backend.await { result })

        val login = backend.server.received.first { it.path == "/login" }
        assertEquals("login-key", login.headers["x-api-key"])
        val sent = JSONObject(login.body)
        assertEquals("google-access", sent.getJSONObject("provider").getString("token"))
        assertEquals("deportes-app", sent.getJSONObject("data_device").getString("channelId"))

        val im = auth.getId(context, UserDataEnum.KEY_IM)
        assertEquals("tk-$im", auth.getId(context, UserDataEnum.TOKEN_LOGIN))
        assertEquals(Triple(im, "ana@example.com", "Ana López"), loggedIn)
        assertEquals("AL", auth.userInitials.value)
        assertEquals(im, JSONObject(backend.await { tracking.received.firstOrNull() }.body).getString("\$user_account_id"))
        var session: Boolean? = null
        auth.sessionStatus(context) { session = it }
        assertEquals(true, backend.await { session })

        auth.logOutSession(context)
        assertEquals(true, loggedOut)
        assertEquals("", auth.getId(context, UserDataEnum.TOKEN_LOGIN))
        session = null
        auth.sessionStatus(context) { session = it }
        assertEquals(false, backend.await { session })
    }
}
