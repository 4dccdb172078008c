package com.galneria.data.vivofeed

import com.google.gson.annotations.SerializedName

/**
 * Contenido dentro de una celda
 */
data class VivoContentItem(
    @SerializedName("tipo")
    val tipo: String? = null,

    @SerializedName("imagen")
    val imagen: String? = null,

    @SerializedName("titulo")
    val titulo: String? = null,

    @SerializedName("titulocolor")
    val tituloColor: String? = null,

    @SerializedName("seccion")
    val seccion: String? = null,

    @SerializedName("contenido")
    val contenido: String? = null,

    @SerializedName("tipocontenido")
    val tipoContenido: String? = null,

    @SerializedName("is_live")
    val isLive: String? = null,

    @SerializedName("live_indicator")
    val liveIndicator: String? = null,

    @SerializedName("adunitid")
    val adUnitId: String? = null,

    @SerializedName("vast")
    val vast: String? = null,

    @SerializedName("icohex")
    val icoHex: String? = null,

    @SerializedName("screenname")
    val screenName: String? = null,

    // Campos para video dinámico
    @SerializedName("tipo_contenido")
    val tipoContenidoAlt: String? = null,      // Tipo de contenido (alternativo)

    @SerializedName("nombre_contenido")
    val nombreContenido: String? = null,       // Nombre del contenido

    @SerializedName("video_titulo")
    val videoTitulo: String? = null,           // Título del video

    @SerializedName("video_aviso")
    val videoAviso: String? = null,

    @SerializedName("deporte")
    val deporte: String? = null,

    @SerializedName("liga")
    val liga: String? = null,

    @SerializedName("programa_seccion")
    val programaSeccion: String? = null,

    // Campos de configuración
    @SerializedName("private")
    val private: String? = null,

    @SerializedName("privateCfg")
    val privateCfg: String? = null,            // Config de acceso

    @SerializedName("activateGeoblocking")
    val activateGeoblocking: String? = null,

    @SerializedName("encenderPreguntas")
    val encenderPreguntas: String? = null,

    // Campo para formulario dinámico
    @SerializedName("dynamicFormType")
    val dynamicFormType: String? = null,

    // Campo para VOD/HLS
    @SerializedName("videoAssetId")
    val videoAssetId: String? = null,

    // Safe Mode específico por contenido
    @SerializedName("safeModeConfig")
    val safeModeConfig: String? = null,

    // Token para safe mode
    @SerializedName("safeModeToken")
    val safeModeToken: SafeModeToken? = null
) {
    /**
     * Helper para identificar si es contenido en vivo
     */
    val isLiveContent: Boolean
        get() = tipo == "CELDAVIVO01"

    /**
     * Verifica si tiene un token válido para safe mode
     */
    fun hasSafeModeToken(): Boolean =
        safeModeToken?.enabled == "true" && !safeModeToken.token.isNullOrBlank()

    /**
     * Obtiene el token si está disponible
     */
    val safeModeTokenValue: String?
        get() = if (hasSafeModeToken()) safeModeToken?.token else null
}
