/*
 * Serializable screen reference whose three fields default to null when keys are absent.
 */
package com.galneria.data.homefeed.api

import kotlinx.serialization.Serializable

@Serializable
data class ScreenDto(
    val id: String? = null,
    val name: String? = null,
    val url: String? = null,
)
