/*
 * Checks that a URL notification clicked before any activity observes it is still delivered later.
 * Once delivered, it opens the URL with ACTION_VIEW and is removed from the navigation event's
 * replay cache.
 */
package com.cyvirix.deportes

import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import com.cyvirix.insider.NotificationData
import com.cyvirix.insider.NotificationNavigationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationNavigationTest {

    @Test
    fun urlNotificationOpensTheUrlAndIsConsumed() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The type has spaces around it and the content key is capitalized. Both are expected to
        // be accepted.
        NotificationNavigationManager.onNotificationClicked(
            NotificationData(type = 0, data = mapOf("tipo" to " url ", "Contenido" to "https://a.mx/nota"))
        )
        activity.observeNotificationNavigation()
        shadowOf(Looper.getMainLooper()).idle()

        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://a.mx/nota", opened.dataString)
        // An empty replay cache shows that the event was consumed and will not reopen the URL.
        assertTrue(NotificationNavigationManager.navigationEvent.replayCache.isEmpty())
    }
}
