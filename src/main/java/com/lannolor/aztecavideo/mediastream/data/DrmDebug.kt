package com.lannolor.aztecavideo.mediastream.data

import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject

/**
 * Helpers de diagnóstico DRM: resumen del token AX (sin el token completo)
 * y detección del tipo de URL.
 */
object DrmDebug {

    const val TAG = "DrmDebug"

    /**
     * Decodifica el payload de un JWT (sin verificar firma) y devuelve un
     * resumen legible: expiración, los key IDs autorizados y com_key_id.
     */
    fun summarizeAxToken(jwt: String): String {
        return try {
            val parts = jwt.split(".")
            // A JWT needs at least a header and a payload, so a string without a dot gives one
            // part and is reported instead of decoded.
            if (parts.size < 2) return "JWT inválido (partes=${parts.size})"

            // JWT segments are base64url without padding, so URL_SAFE and NO_PADDING are required
            // to accept '-' and '_' and a missing '='.
            val payloadJson = Base64.decode(
                parts[1],
                Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
            ).let { String(it, Charsets.UTF_8) }

            val payload = JSONObject(payloadJson)

            val message = payload.optJSONObject("message")
            // A missing "message" object yields "?", but a message without expiration_date yields
            // an empty string.
            val expiry = message?.optString("expiration_date") ?: "?"
            val keysArray: JSONArray? = message?.optJSONArray("keys")

            val keyIds = buildList {
                if (keysArray != null) {
                    for (i in 0 until keysArray.length()) {
                        val keyObj = keysArray.getJSONObject(i)
                        // An entry without "id" adds an empty string, and a non-object entry
                        // throws into the catch below.
                        add(keyObj.optString("id"))
                    }
                }
            }

            val comKeyId = payload.optString("com_key_id", "?")

            "exp=$expiry keys=$keyIds com_key_id=$comKeyId"
        } catch (e: Exception) {
            "No se pudo decodificar el JWT: ${e.message}"
        }
    }

    /**
     * Indica si la URL parece un manifiesto HLS (.m3u8).
     */
    fun looksLikeHls(url: String?): Boolean {
        // The query is dropped first, so "a.m3u8?t=1" counts as HLS. A null URL returns false.
        val path = url?.substringBefore('?') ?: return false
        return path.endsWith(".m3u8", ignoreCase = true)
    }
}
