package com.cyvirix.deportes

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.withResumed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends until the lifecycle is at least RESUMED, then switches to the IO dispatcher.
 */
internal suspend fun Lifecycle.runWhenResumedOnIo(context: Context) {
    // Espera a que el ciclo de vida llegue a RESUMED
    withResumed { }
    // Después continúa en IO
    withContext(Dispatchers.IO) {
    }
}
