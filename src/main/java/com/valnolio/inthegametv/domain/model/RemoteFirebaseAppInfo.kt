/*
 * Identifies a remote app by its id and optional project.
 */
package com.valnolio.inthegametv.domain.model

data class RemoteFirebaseAppInfo(
    val appId: String,
    val projectId: String?
)
