package com.galneria.data.homefeed.api

import kotlinx.serialization.Serializable

/**
 * DTO de configuración global del home.
 */
@Serializable
data class ConfigDto(
    val login: LoginConfigDto,
)
