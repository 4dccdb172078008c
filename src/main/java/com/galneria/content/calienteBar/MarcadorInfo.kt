/*
 * Wraps an optional list of ItemMarcador entries.
 */
package com.galneria.content.calienteBar

/**
 * The list is nullable, so a missing list differs from an empty one.
 */
data class MarcadorInfo(
    val marcadores: List<ItemMarcador>?

)
