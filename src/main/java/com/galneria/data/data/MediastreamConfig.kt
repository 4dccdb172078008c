/*
 * Immutable value holding a required url and key, plus four optional settings that default to
 * null.
 */
package com.galneria.data.data

data class MediastreamConfig(
    val url: String,
    val key: String,
    val cUrl: String? = null,
    val apiToken: String? = null,
    val certificateUrl: String? = null,
    val drmUrl: String? = null
)
