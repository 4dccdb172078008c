package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.Gson
import com.valnolio.inthegametv.domain.model.RemoteFirebaseAppInfo

/** A log entry: what the debug view shows, and what goes to remote storage. */
interface ILog {
    val priority: Int
    val sendToRemote: Boolean
    val displayContent: LogDisplayContent?

    /** The JSON line stored remotely for the channel's app. */
    fun toRemoteContent(appInfo: RemoteFirebaseAppInfo?, gson: Gson): String
}

data class LogDisplayContent(val title: String, val payload: Any? = null) {
    fun toDisplayText(gson: Gson): String =
        if (payload == null) title else "$title: ${gson.toJson(payload)}"
}
