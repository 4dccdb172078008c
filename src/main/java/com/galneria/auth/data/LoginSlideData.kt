/*
 * Holds two non-null strings, titulo and subtitulo, for one slide.
 */
package com.galneria.auth.data

data class LoginSlideData(
    val titulo: String,
    val subtitulo: String
)
