/*
 * Describes one content entry, decodable with kotlinx.serialization.
 */
package com.galneria.data.data

import kotlinx.serialization.Serializable

/**
 * A missing categories key decodes to an empty list.
 */
@Serializable
data class CustomizableContentData(
    val id: String?,
    val name: String?,
    val icon: String?,
    val order: Int,
    val active: Boolean,
    val createdAt: String?,
    val updatedAt: String?,
    val categories: List<CustomizableContentCategories>? = listOf()
)
