/*
 * Asks the user for the notification-posting permission on Android 13 and later, when it is not
 * already held. The launcher is registered during composition and launched from a LaunchedEffect
 * keyed on Unit. This makes the request run on the first composition and not again on
 * recompositions. The result is only logged.
 */
package com.galneria.utils

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

// Request POST_NOTIFICATIONS permission on Android 13+
@Composable
fun NotificationPermissionHandler() {
    val context = LocalContext.current
    val launcher = androidx.activity.compose.rememberLauncherForActivityResult(
        contract = androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
        onResult = { granted ->
            if (granted) {
                Log.d("Permission", "Notification permission granted")
            } else {
                Log.d("Permission", "Notification permission denied")
            }
        }
    )

    LaunchedEffect(Unit) {
        // Older versions have no runtime permission for posting notifications, so nothing is asked
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED) {
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }
}
