/*
 * Serializable record whose id, title, url and Long timestamp must all be present when decoding.
 */
package com.galneria.data.homefeed.api

import kotlinx.serialization.Serializable

@Serializable
data class BreakingNewsDto(
    val id: String,
    val title: String,
    val url: String,
    val timestamp: Long,
)
