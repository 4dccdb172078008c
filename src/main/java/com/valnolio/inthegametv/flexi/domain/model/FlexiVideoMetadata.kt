/*
 * Holds settings for a Flexi video; only classId may be null.
 */
package com.valnolio.inthegametv.flexi.domain.model

data class FlexiVideoMetadata(
    val classId: String?,
    val enable: Boolean,
    val fps: Int,
    val width: Int,
    val height: Int,
    val baseUrl: String
)
