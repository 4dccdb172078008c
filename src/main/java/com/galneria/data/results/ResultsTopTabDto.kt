/*
 * Gson-mapped record for one results top tab, where every field is nullable and stays null when
 * its JSON key is absent.
 */
package com.galneria.data.results

import com.google.gson.annotations.SerializedName

data class ResultsTopTabDto(
    @SerializedName("titulo")
    val title: String? = null,
    @SerializedName("contenido")
    val contentUrl: String? = null,
    @SerializedName("tipocontenido")
    val contentType: String? = null,
    @SerializedName("firebase_screen")
    val firebaseScreen: String? = null
)
