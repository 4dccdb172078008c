package com.galneria.data.homefeed.api

import kotlinx.serialization.Serializable

/**
 * Both keys are optional in JSON; an absent key decodes as an empty string.
 */
@Serializable
data class LoginConfigDto(
    val `private`: String = "",   // "private" is a Kotlin keyword — escaped with backticks
    val privateCfg: String = "",
)
