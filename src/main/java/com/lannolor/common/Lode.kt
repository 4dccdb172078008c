package com.lannolor.common

/**
 * A video's data as key/value pairs (title, video, vast, asset_id, is_live, ...). A missing or
 * null string reads as "".
 */
data class Lode(private val values: Map<String, Any?> = emptyMap()) {

    fun getString(key: String): String = values[key]?.toString() ?: ""

    @Suppress("UNCHECKED_CAST")
    fun getMap(key: String): Map<String, Any?>? = values[key] as? Map<String, Any?>
}
