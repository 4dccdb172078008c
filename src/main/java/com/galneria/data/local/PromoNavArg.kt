/*
 * Describes a promotional content item as one serializable value, which can also be built from a
 * bare link.
 */
package com.galneria.data.local

import kotlinx.serialization.Serializable

/**
 * The generated serializer requires the seven properties without defaults when decoding; the rest
 * may be absent and take their defaults.
 */
@Serializable
data class PromoNavArg(
    val id: String,
    val contentType: String,
    val title: String,
    val image: String,
    val linkPermanente: String,
    val section: String,
    val site: String,
    val author: String = "",
    val publicationDate: String = "",
    val durationTime: String = "",
    val isPrivate: Boolean = false,
    val isLive: Boolean = false,
    val highlighted: Boolean = false,
    val firebaseEvent: String = "",
    val matchDate: String = "",
    val matchTime: String = "",
    val surveyEnable: Boolean = false,
    val startTime: Long = 0,
    val endTime: Long = 0,
    val isRestricted: String = "",
    val dynamicFormType: String = "",
    val videoId: String = "",
    val videoTitle: String = ""
) {
    companion object {
        /**
         * Sets linkPermanente to url and the other required fields to empty strings; the remaining
         * fields keep their defaults, so isLive is false and startTime is 0.
         */
        fun fromUrl(url: String): PromoNavArg {
            return PromoNavArg(
                id = "",
                contentType = "",
                title = "",
                image = "",
                linkPermanente = url,
                section = "",
                site = "",
            )
        }
    }
}
