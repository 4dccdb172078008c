package com.galneria.data.vivofeed

import com.google.gson.annotations.SerializedName

/**
 * Data models for Vivo Feed JSON response parsing
 */
data class VivoFeedResponse(
    @SerializedName("ultimaGeneracion") val ultimaGeneracion: String? = null,
    @SerializedName("data") val data: List<VivoFeedItem>? = null
)
