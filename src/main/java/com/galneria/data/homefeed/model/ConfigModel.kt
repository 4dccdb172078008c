package com.galneria.data.homefeed.model

/**
 * Config model.
 * 
 * Single Responsibility: solo transporta datos de configuración.
 */
data class ConfigModel(
    val login: LoginConfigModel
)
