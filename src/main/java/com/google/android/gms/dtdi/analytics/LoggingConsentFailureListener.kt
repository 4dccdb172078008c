package com.google.android.gms.dtdi.analytics

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

/**
 * Logs a warning when the logging consent could not be determined.
 */
internal class LoggingConsentFailureListener : OnFailureListener {
    /**
     * Only logs a warning; the failure is not rethrown.
     */
    override fun onFailure(e: Exception) {
        Log.w("AnalyticsLogger", "unable to determine logging consent", e)
    }
}
