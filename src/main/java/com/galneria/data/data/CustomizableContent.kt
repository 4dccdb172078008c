package com.galneria.data.data

/**
 * Implementers must return non-null strings for name, id and icon.
 */
interface CustomizableContent {
    fun getName(): String
    fun getId(): String
    fun getIcon(): String
}
