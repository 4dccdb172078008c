/*
 * Serializable tag record; every field defaults to null when missing from input.
 */
package com.galneria.data.homefeed.api

import kotlinx.serialization.Serializable

@Serializable
data class TagDto(
    val name: String? = null,
    val type: String? = null,
    val color: String? = null,
)
