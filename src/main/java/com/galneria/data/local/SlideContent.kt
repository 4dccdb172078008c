/*
 * Pairs a titulo with a subtitulo as one immutable value.
 */
package com.galneria.data.local

data class SlideContent(
    val titulo: String,
    val subtitulo: String
)
