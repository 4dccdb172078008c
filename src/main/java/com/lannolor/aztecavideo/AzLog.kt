package com.lannolor.aztecavideo

import android.util.Log

/** Debug log of the player library; [enabled] turns it off. */
object AzLog {
    var enabled: Boolean = true

    fun d(tag: String, msg: String) {
        if (enabled) Log.d(tag, msg)
    }
}
