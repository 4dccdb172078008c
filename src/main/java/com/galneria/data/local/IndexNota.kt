/*
 * Pairs an optional title with a module list, both read from JSON keys named through Gson
 * annotations.
 */
package com.galneria.data.local

import com.google.gson.annotations.SerializedName

data class IndexNota(
    @SerializedName("title") val title: String? = null,
    @SerializedName("modules") val modules: List<Modules> = emptyList()
)
