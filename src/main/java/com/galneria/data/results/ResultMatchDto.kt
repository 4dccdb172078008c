package com.galneria.data.results

import com.google.gson.annotations.SerializedName

/**
 * Data Transfer Object para un partido en los resultados.
 * Muchas claves JSON vienen en español y se mapean a nombres más descriptivos.
 */
data class ResultMatchDto(

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("key")
    val key: String? = null,

    // ── Marcador global ──
    @SerializedName("scr1")
    val scoreHome: String? = null,

    @SerializedName("scr2")
    val scoreAway: String? = null,

    @SerializedName("type")
    val type: String? = null,

    // ── Indicadores de ganador ──
    @SerializedName("ganadorLocal")
    val winnerHome: String? = null,

    @SerializedName("ganadorVisitante")
    val winnerAway: String? = null,

    @SerializedName("empate")
    val draw: String? = null,

    // ── Nombres de equipos ──
    @SerializedName("team1Com")
    val homeName: String? = null,

    @SerializedName("team2Com")
    val awayName: String? = null,

    // ── Logos ──
    @SerializedName("logoLocal")
    val homeLogo: String? = null,

    @SerializedName("logoVisitante")
    val awayLogo: String? = null,

    // ── Metadata ──
    @SerializedName("tipoDeporte")
    val sportType: String? = null,

    @SerializedName("fechaMostrar")
    val dateShown: String? = null,

    @SerializedName("torn")
    val tournament: String? = null,

    @SerializedName("fecha")
    val dateRaw: String? = null,

    @SerializedName("contenido")
    val detailUrl: String? = null,

    // ── Béisbol (runs, hits y errores) ──
    @SerializedName("runsLocal")
    val homeRuns: String? = null,

    @SerializedName("runsVisitante")
    val awayRuns: String? = null,

    @SerializedName("hitsLocal")
    val homeHits: String? = null,

    @SerializedName("hitsVisitante")
    val awayHits: String? = null,

    @SerializedName("errorsLocal")
    val homeErrors: String? = null,

    @SerializedName("errorsVisitante")
    val awayErrors: String? = null,

    // ── Marcadores por periodo (local / visitante) ──
    @SerializedName("scr1qL")
    val scr1qL: String? = null,

    @SerializedName("scr2qL")
    val scr2qL: String? = null,

    @SerializedName("scr3qL")
    val scr3qL: String? = null,

    @SerializedName("scr4qL")
    val scr4qL: String? = null,

    @SerializedName("scr5qL")
    val scr5qL: String? = null,

    @SerializedName("scr1qV")
    val scr1qV: String? = null,

    @SerializedName("scr2qV")
    val scr2qV: String? = null,

    @SerializedName("scr3qV")
    val scr3qV: String? = null,

    @SerializedName("scr4qV")
    val scr4qV: String? = null,

    @SerializedName("scr5qV")
    val scr5qV: String? = null,

    // ── Sub-sets locales ──
    @SerializedName("subSetL1")
    val subSetL1: String? = null,

    @SerializedName("subSetL2")
    val subSetL2: String? = null,

    @SerializedName("subSetL3")
    val subSetL3: String? = null,

    @SerializedName("subSetL4")
    val subSetL4: String? = null,

    @SerializedName("subSetL5")
    val subSetL5: String? = null,

    // ── Sub-sets visitantes ──
    @SerializedName("subSetV1")
    val subSetV1: String? = null,

    @SerializedName("subSetV2")
    val subSetV2: String? = null,

    @SerializedName("subSetV3")
    val subSetV3: String? = null,

    @SerializedName("subSetV4")
    val subSetV4: String? = null,

    @SerializedName("subSetV5")
    val subSetV5: String? = null,

    // ── Pilotos y marcas ──
    @SerializedName("nombre")
    val eventName: String? = null,

    @SerializedName("piloto")
    val pilotName: String? = null,

    @SerializedName("numero")
    val pilotNumber: String? = null,

    @SerializedName("logopiloto")
    val pilotLogo: String? = null,

    @SerializedName("marca")
    val teamName: String? = null,

    @SerializedName("logomarca")
    val teamLogo: String? = null,

    @SerializedName("posicion")
    val position: String? = null,

    @SerializedName("puntos")
    val points: String? = null
)
