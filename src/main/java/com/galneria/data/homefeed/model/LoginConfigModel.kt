package com.galneria.data.homefeed.model

/**
 * Login config model.
 * 
 * Single Responsibility: solo transporta configuración de login.
 */
data class LoginConfigModel(
    val `private`: String,
    val privateCfg: String
)
