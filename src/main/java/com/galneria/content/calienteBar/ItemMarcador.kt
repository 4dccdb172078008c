/*
 * Holds one entry's data entirely as nullable strings, with no parsing or validation, so scores
 * and other values stay as text.
 */
package com.galneria.content.calienteBar

/**
 * Every property defaults to null, so an instance can be built from any subset of fields; callers
 * must null-check and convert values themselves.
 */
data class ItemMarcador(
    val idMatch: String? = null,
    val scr1: String? = null,
    val scr2: String? = null,
    val team1: String? = null,
    val team1Com: String? = null,
    val team2: String? = null,
    val team2Com: String? = null,
    val logoLocal: String? = null,
    val logoVisitante: String? = null,
    val torneo: String? = null,
    val fechaMostrar: String? = null,
    val ganadorLocal: String? = null,
    val ganadorVisitante: String? = null,
    val empate: String? = null,
    val tipocontenido: String? = null,
    val type: String? = null,
    val channel: String? = null,
    val localMomio: String? = null,
    val visitMomio: String? = null,
    val drawMomio: String? = null
)
