/*
 * Holds an app's title and icon URL, either of which may be null.
 */
package com.galneria.auth.data

data class PlayStoreAppData(
    val title: String?,
    val iconUrl: String?
)
