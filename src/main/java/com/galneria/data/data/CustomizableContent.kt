package com.galneria.data.data

/**
 * Categories, subcategories and topics all expose name, id and icon, any of which may be null.
 */
interface CustomizableContent {
    val name: String?
    val id: String?
    val icon: String?
}
