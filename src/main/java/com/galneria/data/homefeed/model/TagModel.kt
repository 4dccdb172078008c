/*
 * Holds a tag's name, type and color, all as plain strings.
 */
package com.galneria.data.homefeed.model

data class TagModel(
    val name: String, val type: String, val color: String
)
