package com.galneria.data.vivofeed

import com.google.gson.annotations.SerializedName

/**
 * Intermediate data class for feed items
 */
data class VivoFeedItem(
    @SerializedName("tipo") val tipo: String? = null,
    @SerializedName("seccion") val seccion: String? = null,
    @SerializedName("adunitid") val adUnitId: String? = null,
    @SerializedName("data") val data: List<VivoContentItem>? = null
)
