/*
 * Serializable preview payload whose fields each default to null, so JSON lacking any key still
 * decodes.
 */
package com.galneria.data.homefeed.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PreviewDetailsDto(
    val description: String? = null,

    @SerialName("imageBackground")
    val imageBackground: String? = null,

    val logo: String? = null,
)
