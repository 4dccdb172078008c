/*
 * Checks how the messaging service handles Firebase events under Robolectric. A new token is saved
 * in shared preferences. A payload whose source is Insider goes to the Insider SDK and posts
 * nothing. A payload with a type and contenido becomes a notification on the default channel, and
 * tapping it starts the start activity with the payload. A payload without contenido is dropped.
 * Each test calls the service's handlers directly and reads posted notifications from the shadow
 * of the system NotificationManager.
 */
package com.cyvirix.insider

import android.app.NotificationManager
import android.content.Context
import com.galneria.utils.sharedPrefs.SharedPrefUtils
import com.google.firebase.messaging.RemoteMessage
import com.useinsider.insider.Insider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InsiderFirebaseMessagingServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * create() runs the service's onCreate, so the handlers are called on a fully created service.
     */
    private val service = Robolectric.buildService(InsiderFirebaseMessagingService::class.java).create().get()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * The shadow records every posted notification, so tests can assert there are none or read the
     * one at index 0.
     */
    private val notifications = shadowOf(manager)

    /**
     * Builds a data-only RemoteMessage; the sender string only satisfies the builder.
     */
    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build()

    @Test
    fun newTokenIsStoredUnderFirebaseToken() {
        service.onNewToken("token-123")
        assertEquals("token-123", SharedPrefUtils.getSharedPreference(app, "FIREBASE_TOKEN"))
    }

    @Test
    fun insiderMessageGoesToTheInsiderSdkAndPostsNothing() {
        // The payload also carries tipo and contenido, so only its source key can keep it away
        // from the notification path.
        service.onMessageReceived(message("source" to "Insider", "tipo" to "URL", "contenido" to "https://a.mx"))
        assertEquals("https://a.mx", Insider.Instance.handledNotifications.last()["contenido"])
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun tipoContenidoMessagePostsANotificationThatOpensTheStartActivityWithTheData() {
        // The key is "Tipo" here, and the intent extras are read back under that same key below.
        service.onMessageReceived(message("Tipo" to "URL", "contenido" to "https://a.mx/nota", "title" to "Gol"))
        val notification = notifications.getNotification(0)
        assertEquals("default_channel_id", notification.channelId)
        assertEquals("Default Channel", manager.getNotificationChannel("default_channel_id").name)
        assertEquals("Gol", notification.extras.getString("android.title"))
        // savedIntent is the intent wrapped by the notification's PendingIntent, which is the one
        // a tap would start.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals("com.cyvirix.deportes.AztecaDeportesStartActivity", intent.component!!.className)
        assertEquals("URL", intent.getStringExtra("Tipo"))
        assertEquals("https://a.mx/nota", intent.getStringExtra("contenido"))
    }

    @Test
    fun messageWithoutContenidoPostsNothing() {
        // The payload has a type and a title but no contenido, and that alone must be enough to
        // post nothing.
        service.onMessageReceived(message("tipo" to "URL", "title" to "Gol"))
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
