/*
 * Holds one sport entry; every field, including its league list, may be null.
 */
package com.galneria.content.calienteBar

data class MarcadorSport(
    val id: String?,
    val titulo: String?,
    val icono: String?,
    val contenido: String?,
    val ligas: List<MarcadorLiga>?
)
