/*
 * Holds five required fields of one favorite news entry, one of them a Long.
 */
package com.galneria.data.local

data class FavoriteNews(
    val contenido: String,
    val fecha_publicacion: Long,
    val imagen: String,
    val nombre_contenido: String,
    val subtitulo: String
)
