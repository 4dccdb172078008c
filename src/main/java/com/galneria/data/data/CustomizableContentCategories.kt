/*
 * Serializable category record that fills in the shared id, name and icon of CustomizableContent
 * and may nest subcategory and topic lists.
 */
package com.galneria.data.data

import kotlinx.serialization.Serializable

/**
 * When input omits subcategories or topics, decoding yields empty lists, but an explicit null
 * stays null.
 */
@Serializable
data class CustomizableContentCategories(
    override val id: String?,
    val channelId: String?,
    override val name: String?,
    override val icon: String?,
    val sectionId: String?,
    val cellType: String?,
    val idDF: String?,
    val hasDetail: Boolean,
    val active: Boolean,
    val order: Int,
    val createdAt: String?,
    val updatedAt: String?,
    val subcategories: List<CustomizableContentSubCategories>? = emptyList(),
    val topics: List<CustomizableContentTopics>? = emptyList()
): CustomizableContent
