/*
 * Gson model of the Android update settings; keys missing from the JSON keep their empty-string
 * defaults.
 */
package com.galneria.data.appUpdate

import com.google.gson.annotations.SerializedName

data class UpdateConfigAndroid(
    @SerializedName("min_version") val minVersion: String = "",
    @SerializedName("imagen_fondo") val backgroundImageUrl: String = "",
    @SerializedName("url_actualizar") val urlActualizar: String = "",
    @SerializedName("texto") val texto: String = "",
)
