/*
 * Describes a category that can be serialized and that nests inside itself, carrying child
 * subcategories and topics while supplying CustomizableContent's id, name and icon.
 */
package com.galneria.data.data

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing subCategories or topics key becomes an empty list, but an explicit null
 * stays null.
 */
@Serializable
data class CustomizableContentSubCategories(
    override val id :String?,
    val categoryId :String?,
    override val name :String?,
    override val icon :String?,
    val cellType :String?,
    val active :Boolean,
    val order :Int,
    val createdAt :String?,
    val updatedAt: String?,
    val subCategories: List<CustomizableContentSubCategories>? = emptyList(),
    val topics: List<CustomizableContentTopics>? = emptyList()
): CustomizableContent
