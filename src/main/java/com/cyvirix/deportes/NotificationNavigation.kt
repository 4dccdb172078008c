/*
 * Collects notification navigation events for as long as the activity's lifecycle scope lives. It
 * opens URL-type notifications with an external viewer, and marks every message consumed after
 * handling it, whatever its type.
 */
package com.cyvirix.deportes

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.cyvirix.insider.NotificationNavigationManager
import com.cyvirix.insider.NotificationTypeEnum
import kotlinx.coroutines.launch

internal fun ComponentActivity.observeNotificationNavigation() {
    lifecycleScope.launch {
        NotificationNavigationManager.navigationEvent.collect { message ->
            val type = message.data.entries.firstOrNull { it.key.equals("type", true) || it.key.equals("tipo", true) }?.value
            val content = message.data.entries.firstOrNull { it.key.equals("contenido", true) }?.value

            when (NotificationTypeEnum.fromId(type)) {
                NotificationTypeEnum.URL -> {
                    // Null or empty content skips the launch, but the message is still consumed
                    // below.
                    if (!content.isNullOrEmpty()) {
                        // startActivity throws when no activity can handle the URI. That error is
                        // logged so the collector keeps running.
                        try {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(content)
                                ).apply {
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                            )
                        } catch (e: Exception) {
                            Log.e(
                                "AztecaDeportesStartActivity",
                                "Problems opening the content: $e"
                            )
                        }
                    }
                }

                null -> {}
            }

            //Consume the notification message
            NotificationNavigationManager.consumeNotification()
        }
    }
}
