package com.galneria.data.local

import com.google.gson.annotations.SerializedName

/**
 * Campos internos de `data` dentro de un módulo.
 */
data class ModuleData(
    @SerializedName("source") val source: String? = null,
    @SerializedName("headline") val headline: String? = null
)
