/*
 * Refreshes the home feed ahead of time and logs any failure as a warning instead of letting it
 * reach the caller.
 */
package com.cyvirix.deportes

import android.content.Context
import android.util.Log
import com.galneria.data.homefeed.provider.homeFeedProvider

internal suspend fun prefetchHomefeed(context: Context) {
    runCatching { homeFeedProvider(context).refreshHomepageUseCase() }
        .onFailure { throwable ->
            Log.w("AztecaDeportesStartActivity", "Splash homefeed prefetch failed", throwable)
        }
}
