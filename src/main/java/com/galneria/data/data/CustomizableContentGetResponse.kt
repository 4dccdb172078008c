/*
 * Carries a fetched record of saved items with its identifiers, token and timestamps.
 */
package com.galneria.data.data

data class CustomizableContentGetResponse(
    val id: String,
    val im: String,
    val channelId: String,
    val token: String,
    val items: List<CustomizableContentSaved>,
    val createdAt: String?,
    val updatedAt: String?,
)
