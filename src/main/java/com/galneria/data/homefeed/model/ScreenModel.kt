/*
 * Describes one screen by id, name and url, with isSelected defaulting to false.
 */
package com.galneria.data.homefeed.model

data class ScreenModel(
    val id: String,
    val name: String,
    val url: String,
    val isSelected: Boolean = false
)
