/*
 * Describes one decoded feed module with an optional headline, ad unit, promos, screens or data.
 */
package com.galneria.data.homefeed.api

import kotlinx.serialization.Serializable

/**
 * Defaults make every key optional, so missing keys decode as an empty view or nulls.
 */
@Serializable
data class ModuleDto(
    val view: String = "",
    val headline: String? = null,
    val adUnit: String? = null,
    val promos: List<PromoDto>? = null,
    val screens: List<ScreenDto>? = null,
    val data: BarraCalienteDataDto? = null,
)
