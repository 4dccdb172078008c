/*
 * Display data for one sport subcategory; only id and name are required.
 */
package com.galneria.content.calienteBar

data class SubcategoryUiModel(
    val id: String,
    val name: String,
    val url: String? = null,
    val iconUrl: String? = null
)
