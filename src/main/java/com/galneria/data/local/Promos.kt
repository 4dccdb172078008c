/*
 * Holds one promotional content item as an immutable value, with every field defaulted so an
 * instance can be built from only the fields a source supplies. Required text fields fall back to
 * an empty string and the two plain flags to false, while optional fields default to null to mark
 * that they are absent.
 */
package com.galneria.data.local

/**
 * Equality, hashCode and copy cover every listed field; flags such as private and isRestricted are
 * strings, so callers must compare their text.
 */
data class Promos (
    val author             : String   = "",
    val contentType        : String   = "",
    val firebaseEvent      : String   = "",
    val highlighted        : Boolean  = false,
    val id                 : String   = "",
    val image              : String   = "",
    val linkPermanente     : String   = "",
    val private            : String   = "",
    val publicationDate    : String   = "",
    val section            : String   = "",
    val source             : String   = "",
    val site               : String   = "",
    val title              : String   = "",
    val isLive             : Boolean  = false,
    val headline           : String   = "",
    val durationTime       : String?  = null,
    val matchDate          : String?  = null,
    val matchTime          : String?  = null,
    val startTime          : String?  = null,
    val endTime            : String?  = null,
    val surveyEnable       : Boolean? = null,
    val video              : String?  = null,
    val isRestricted       : String?  = null,
    val body               : String   = "",
    val dynamicFormType    : String?  = null,
    val videoAssetId       : String?  = null,
    val mainMedia: MainMedia? = null
)
