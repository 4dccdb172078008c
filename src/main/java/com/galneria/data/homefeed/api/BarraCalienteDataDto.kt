/*
 * Serializable holder for one optional source string, left null when the input omits it.
 */
package com.galneria.data.homefeed.api

import kotlinx.serialization.Serializable

@Serializable
data class BarraCalienteDataDto(
    val source: String? = null
)
