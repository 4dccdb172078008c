/*
 * Holds four nullable strings: id, titulo, icono and contenido.
 */
package com.galneria.content.calienteBar

/**
 * No property has a default, so all four must be passed, even as null.
 */
data class MarcadorLiga(
    val id : String?,
    val titulo : String?,
    val icono : String?,
    val contenido : String?
)
