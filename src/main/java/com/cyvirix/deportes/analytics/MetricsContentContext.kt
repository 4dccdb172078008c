/*
 * Holds screen, section and video details for a piece of content. Every field has a default, so
 * callers set only what applies. Restriction starts as NOT_SET.
 */
package com.cyvirix.deportes.analytics

data class MetricsContentContext(
    val screenName: String = "",
    val section: String = "",
    val subsection: String = "",
    val channel: String? = "Azteca Deportes",
    val program: String? = null,
    val videoTitle: String? = null,
    val videoId: String? = null,
    val isRestricted: RestrictedType = RestrictedType.NOT_SET,
    val firebaseEvent: String? = null,
    val firebaseScreen: String? = null,
    val contentType: String? = null,
    val playlist: String? = null
)
