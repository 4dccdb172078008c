/*
 * Activity whose Compose content block is empty, so it draws nothing of its own.
 */
package com.cyvirix.deportes

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class NotificationEnvironmentSetup : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {

        }
    }
}
