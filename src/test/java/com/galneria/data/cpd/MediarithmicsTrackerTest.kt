/*
 * Checks that MediarithmicsTracker sends a login event to the backend as a signed user activity.
 * The request is captured from the server's received list. The test then parses the JSON body and
 * recomputes the HMAC-SHA256 signature from the path, key id, timestamp header and body.
 */
package com.galneria.data.cpd

import com.galneria.data.BackendRule
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MediarithmicsTrackerTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun loginOkIsPostedAsSignedUserActivity() {
        // Pointing the provider's domain at the server base makes the tracker post to the backend,
        // which records the request.
        MediarithmicsTracker(RuntimeEnvironment.getApplication(), MediarithmicsProvider(domain = backend.server.base))
            .trackLoginOk(providerName = "google", userIm = "u-1")
        // Polls until the first request has been received, since the tracker sends it
        // asynchronously.
        val sent = backend.await { backend.server.received.firstOrNull() }

        assertEquals("/v1/datamarts/1658/user_activities", sent.path)
        val activity = JSONObject(sent.body)
        assertEquals("u-1", activity.getString("\$user_account_id"))
        val event = activity.getJSONArray("\$events").getJSONObject(0)
        assertEquals("LOGIN_OK", event.getString("\$event_name"))
        assertEquals("google", event.getJSONObject("\$properties").getString("proveedor"))

        val ts = sent.headers.getValue("x-mics-ts")
        // The signed text joins the path, the key id, the x-mics-ts timestamp and the raw body
        // with newlines, in that order. The timestamp is taken from the request itself.
        val signed = "/v1/datamarts/1658/user_activities\nYOUR_KEY_ID\n$ts\n${sent.body}"
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("YOUR_SECRET_KEY".toByteArray(), "HmacSHA256")) }
        // The x-mics-mac header must equal the Base64 HMAC-SHA256 of that text, so any change to
        // the body or the header order breaks the match.
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(signed.toByteArray())), sent.headers["x-mics-mac"])
        assertEquals("YOUR_KEY_ID", sent.headers["x-mics-key-id"])
    }
}
