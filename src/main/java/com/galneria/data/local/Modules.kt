package com.galneria.data.local

import com.google.gson.annotations.SerializedName

/**
 * Unlike the other fields, view, promos and screens default to empty values, not null;
 * resolvedSource() chooses between source and data.source.
 */
data class Modules (
    @SerializedName("adUnit")
    val adUnit: String? = null,
    /** Nivel módulo. */
    @SerializedName("source")
    val source: String? = null,
    @SerializedName("view")
    val view: String = "",
    @SerializedName("headline")
    val headline: String? = null,
    @SerializedName("promos")
    val promos: List<Promos> = emptyList(),
    @SerializedName("screens")
    val screens: List<Screens> = emptyList(),
    @SerializedName("data")
    val data: ModuleData? = null
)

/** Prefiere `data.source` y, si falta o está en blanco, el `source` del módulo. */
fun Modules.resolvedSource(): String? =
    data?.source?.takeIf { it.isNotBlank() } ?: source?.takeIf { it.isNotBlank() }
