package com.cyvirix.deportes

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.withStarted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * If the lifecycle is destroyed before reaching STARTED, withStarted throws and the prefetch never
 * runs.
 */
internal suspend fun AztecaDeportesStartActivity.prefetchPrivateLoginContent(lifecycle: Lifecycle) {

    // Wait until the lifecycle has reached STARTED.
    lifecycle.withStarted {}

    // Run the pre-fetch on a background thread.
    withContext(Dispatchers.IO) {
        Log.i("AztecaDeportesStartActivity", "AppNavigation: Splash pre-fetch started (STARTED)")
        setupPrivateLoginContent()
    }

}
