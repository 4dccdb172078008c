/*
 * Turns raw response text into MarcadorData, which holds sports with their leagues plus an
 * optional brand, or into MarcadorInfo, which holds a list of match items. parse picks the private
 * parser from the requested class. Each top-level parser accepts either a bare JSON array or an
 * object that holds the list under one of several alternative keys. The nested helpers walk the
 * arrays by index and read every field through optStringOrNull, which turns absent, JSON null and
 * blank values into Kotlin null. Malformed input gives null instead of an exception.
 */
package com.galneria.content.calienteBar

import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses raw marcador JSON into model classes.
 */
object CalienteBarJsonParser {

    /**
     * Classes are compared by equality, so only these two exact classes are handled, and any other
     * class, a subclass included, returns null. The unchecked cast cannot fail because each branch
     * returns the type it matched.
     */
    fun <T> parse(body: String, clazz: Class<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return when (clazz) {
            MarcadorData::class.java -> parseMarcadorData(body) as T?
            MarcadorInfo::class.java -> parseMarcadorInfo(body) as T?
            else -> null
        }
    }

    /**
     * A body that starts with an array gives a null brand. An object with none of the list keys
     * still gives a non-null MarcadorData with a null list, so callers must check both.
     */
    private fun parseMarcadorData(body: String): MarcadorData? {
        return try {
            // Trimming first stops leading whitespace from sending an array body to the JSONObject
            // branch.
            val trimmed = body.trim()
            when {
                trimmed.startsWith("[") -> {
                    val array = JSONArray(trimmed)
                    MarcadorData(marcadoresList = parseSports(array), brand = null)
                }
                else -> {
                    val obj = JSONObject(trimmed)
                    val brand = obj.optJSONObject("brand")?.let { b ->
                        MarcadorBrand(
                            image = b.optStringOrNull("image"),
                            openUrl = b.optStringOrNull("openUrl") ?: b.optStringOrNull("openurl")
                        )
                    }
                    // optJSONArray returns null when a key is missing or its value is not an
                    // array, so the search moves to the next key. The first array found wins even
                    // if it is empty.
                    val array = obj.optJSONArray("marcadoresList")
                        ?: obj.optJSONArray("marcadores")
                        ?: obj.optJSONArray("data")
                    MarcadorData(
                        marcadoresList = array?.let(::parseSports),
                        brand = brand,
                    )
                }
            }
        } catch (e: Exception) {
            // Malformed text throws JSONException in the constructors above, and that exception
            // ends here as a null result.
            null
        }
    }

    /**
     * This follows the same array-or-object rule as parseMarcadorData, with four list keys tried
     * in the order marcadores, items, data, partidos.
     */
    private fun parseMarcadorInfo(body: String): MarcadorInfo? {
        return try {
            val trimmed = body.trim()
            when {
                trimmed.startsWith("[") -> {
                    val array = JSONArray(trimmed)
                    MarcadorInfo(marcadores = parseMarcadores(array))
                }
                else -> {
                    val obj = JSONObject(trimmed)
                    val array = obj.optJSONArray("marcadores")
                        ?: obj.optJSONArray("items")
                        ?: obj.optJSONArray("data")
                        ?: obj.optJSONArray("partidos")
                    MarcadorInfo(marcadores = array?.let(::parseMarcadores))
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Entries that are not objects are skipped, so the result can be shorter than the input array,
     * while the order of the remaining entries is kept.
     */
    private fun parseSports(array: JSONArray): List<MarcadorSport> {
        val out = mutableListOf<MarcadorSport>()
        for (i in 0 until array.length()) {
            val o = array.optJSONObject(i) ?: continue
            // The child list can arrive under three names. A sport with none of them keeps ligas
            // null rather than an empty list.
            val ligasArray = o.optJSONArray("ligas")
                ?: o.optJSONArray("subcategorias")
                ?: o.optJSONArray("subcategories")
            out.add(
                MarcadorSport(
                    id = o.optStringOrNull("id"),
                    titulo = o.optStringOrNull("titulo"),
                    icono = o.optStringOrNull("icono"),
                    contenido = o.optStringOrNull("contenido"),
                    ligas = ligasArray?.let(::parseLigas),
                )
            )
        }
        return out
    }

    /**
     * Leagues are flat: they read the same four string fields as a sport and no nested list.
     */
    private fun parseLigas(array: JSONArray): List<MarcadorLiga> {
        val out = mutableListOf<MarcadorLiga>()
        for (i in 0 until array.length()) {
            val o = array.optJSONObject(i) ?: continue
            out.add(
                MarcadorLiga(
                    id = o.optStringOrNull("id"),
                    titulo = o.optStringOrNull("titulo"),
                    icono = o.optStringOrNull("icono"),
                    contenido = o.optStringOrNull("contenido"),
                )
            )
        }
        return out
    }

    /**
     * Every field stays a string or null, so scores and odds such as scr1 or localMomio are never
     * converted to numbers here. Several fields accept a second spelling differing only in case,
     * and the first spelling is tried first.
     */
    private fun parseMarcadores(array: JSONArray): List<ItemMarcador> {
        val out = mutableListOf<ItemMarcador>()
        for (i in 0 until array.length()) {
            val o = array.optJSONObject(i) ?: continue

            val idMatch = o.optStringOrNull("idMatch") ?: o.optStringOrNull("idmatch")

            val scr1 = o.optStringOrNull("scr1")
            val scr2 = o.optStringOrNull("scr2")

            val team1 = o.optStringOrNull("team1")
            val team1Com = o.optStringOrNull("team1Com")
            val team2 = o.optStringOrNull("team2")
            val team2Com = o.optStringOrNull("team2Com")

            val logoLocal = o.optStringOrNull("logoLocal") ?: o.optStringOrNull("LogoLocal")
            val logoVisitante = o.optStringOrNull("logoVisitante") ?: o.optStringOrNull("LogoVisitante")

            val torneo = o.optStringOrNull("torneo") ?: o.optStringOrNull("torn")
            // The display date falls back to stamp only when neither capitalisation of
            // fechaMostrar has a value.
            val fechaMostrar = o.optStringOrNull("fechaMostrar")
                ?: o.optStringOrNull("FechaMostrar")
                ?: o.optStringOrNull("stamp")

            val ganadorLocal = o.optStringOrNull("ganadorLocal")
            val ganadorVisitante = o.optStringOrNull("ganadorVisitante")
            val empate =  o.optStringOrNull("empate")

            val tipocontenido = o.optStringOrNull("tipocontenido")
            val type = o.optStringOrNull("type")
            val channel = o.optStringOrNull("channel")

            val localMomio = o.optStringOrNull("localMomio")
            val visitMomio = o.optStringOrNull("visitMomio")
            val drawMomio = o.optStringOrNull("drawMomio")

            out.add(
                ItemMarcador(
                    idMatch = idMatch,
                    scr1 = scr1,
                    scr2 = scr2,
                    team1 = team1,
                    team1Com = team1Com,
                    team2 = team2,
                    team2Com = team2Com,
                    logoLocal = logoLocal,
                    logoVisitante = logoVisitante,
                    torneo = torneo,
                    fechaMostrar = fechaMostrar,
                    ganadorLocal = ganadorLocal,
                    ganadorVisitante = ganadorVisitante,
                    empate = empate,
                    tipocontenido = tipocontenido,
                    type = type,
                    channel = channel,
                    localMomio = localMomio,
                    visitMomio = visitMomio,
                    drawMomio = drawMomio
                )
            )
        }
        return out
    }
}

/**
 * The has and isNull checks run first because optString turns a JSON null into the text "null". A
 * number such as 3 comes back as "3", and a value of "  " becomes null through ifBlank.
 */
private fun JSONObject.optStringOrNull(key: String): String? {
    if (!has(key) || isNull(key)) return null
    val v = optString(key)
    return v.ifBlank { null }
}
