/*
 * Holds one promoted content item as immutable values, with dates kept as strings and media, match
 * and preview fields nullable.
 */
package com.galneria.data.homefeed.model

/**
 * Only isRestricted has a default (null), so every other argument must be passed.
 */
data class PromoModel(
    val id: String,
    val title: String,
    val contentType: ContentType,
    val image: String,
    val permanentLink: String,
    val section: String,
    val site: String,
    val author: String,
    val publicationDate: String,
    val durationTime: String?,
    val matchDate: String?,
    val matchTime: String?,
    val isHighlighted: Boolean,
    val tags: List<TagModel>,
    val previewDetails: PreviewDetailsModel?,
    val surveyEnable: Boolean?,
    val startTime: Long?,
    val endTime: Long?,
    val isRestricted: String? = null,
    val video: String?,
    val contenido: String?
)
