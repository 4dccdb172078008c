/*
 * Describes one content topic: its category links, order, and active and subscribed flags, with
 * id, name and icon shared through CustomizableContent.
 */
package com.galneria.data.data

import kotlinx.serialization.Serializable

/**
 * Decoding requires active, order and subscribed, since they have no defaults.
 */
@Serializable
data class CustomizableContentTopics(
    override val id: String?,
    val subcategoryId: String?,
    val categoryId: String?,
    override val name: String?,
    override val icon: String?,
    val idDF: String?,
    val path: String?,
    val active: Boolean,
    val order: Int,
    val updatedAt: String?,
    val createdAt: String?,
    val subscribed: Boolean
) : CustomizableContent
