/*
 * Holds one promo entry decoded from JSON by kotlinx.serialization, with its nested tag list and
 * preview details decoded into TagDto and PreviewDetailsDto.
 */
package com.galneria.data.homefeed.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON decodes to null
 * instead of failing, and readers must null-check each field, including the Booleans highlighted
 * and surveyEnable.
 */
@Serializable
data class PromoDto(
    val id: String? = null,
    val title: String? = null,
    val contentType: String? = null,
    val image: String? = null,
    val linkPermanente: String? = null,
    val section: String? = null,
    val site: String? = null,
    val author: String? = null,
    val publicationDate: String? = null,
    val durationTime: String? = null,
    val matchDate: String? = null,
    val matchTime: String? = null,
    val highlighted: Boolean? = null,
    val tags: List<TagDto>? = null,
    val previewDetails: PreviewDetailsDto? = null,
    val surveyEnable: Boolean? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val firebaseEvent: String? = null,
    @SerialName("private") val `private`: String? = null,
    val video: String? = null,
    val contenido: String? = null,
)
