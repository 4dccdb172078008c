package com.galneria.data.homefeed.api

import kotlinx.serialization.Serializable

/**
 * DTO raíz de la respuesta del endpoint homepage-rawjson.
 * Contiene las noticias urgentes, la configuración global y los módulos del home.
 */
@Serializable
data class HomeResponseDto(
    val breakingNews: List<BreakingNewsDto> = emptyList(),
    val config: ConfigDto,
    val modules: List<ModuleDto> = emptyList(),
)
