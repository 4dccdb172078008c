package com.galneria.content.data

/**
 * Modelo UI compartido para cards de video en las filas de Zona Futbol.
 */
data class ZonaFutbolVideoUi(
    val id: String,
    val title: String? = null,
    val subtitle: String? = null,
    val imageUrl: String,
    val durationLabel: String? = null,
    val onClick: () -> Unit,
)
