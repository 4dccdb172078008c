/*
 * Describes one content entry; every field is nullable, and items nests further entries of the
 * same type, so entries form a tree.
 */
package com.galneria.auth.data

data class CustomContentDetails(
    val cellType: CellTypeEnum?,
    val adunitid: String?,
    val title: String?,
    val items: List<CustomContentDetails>?,
    val name: String?,
    val icon: String?,
    val href: String?,
    val sectionId: String?,
    val idDataFactory: String?,
    val id: String?
)
