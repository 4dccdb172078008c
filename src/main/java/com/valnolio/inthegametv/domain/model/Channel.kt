/*
 * A channel's id, log levels and optional remote app info.
 */
package com.valnolio.inthegametv.domain.model

data class Channel(
    val id: String,
    val logLevels: List<Int>,
    val remoteFirebaseAppInfo: RemoteFirebaseAppInfo?
)
