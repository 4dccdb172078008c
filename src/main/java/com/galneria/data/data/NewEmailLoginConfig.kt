/*
 * Immutable value pairing an on/off flag with three required string settings.
 */
package com.galneria.data.data

data class NewEmailLoginConfig(
    val isEnabled: Boolean,
    val baseUrl: String,
    val apiKey: String,
    val webUrl: String,
)
