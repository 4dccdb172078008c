/*
 * Display data for one sport; optional fields default to null, subcategories to empty.
 */
package com.galneria.content.calienteBar

data class SportUiModel(
    val id: String,
    val name: String,
    val logoUrl: String? = null,
    val contentUrl: String? = null,
    val subcategories: List<SubcategoryUiModel> = emptyList()
)
