/*
 * Passes debug messages to Android's Log at debug level.
 */
package com.valnolio.inthegametv.utils

import android.util.Log

object Logger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
