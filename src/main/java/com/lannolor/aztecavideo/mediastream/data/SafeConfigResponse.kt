package com.lannolor.aztecavideo.mediastream.data

// ─────────────────────────────────────────────────────────────────────────────
// Data classes para la respuesta de safe-config
// ─────────────────────────────────────────────────────────────────────────────

data class SafeConfigResponse(
    /** Token de acceso SafeMode. */
    val access_token: String = "",
    /** Mensaje de error, p. ej. "INVALID_TOKEN" */
    val data: String = "",
    /** "ERROR" indica fallo */
    val status: String = ""
) {
    /**
     * Both conditions are required: status "ERROR" with any other data is not an invalid token.
     */
    val isInvalidToken: Boolean get() = status == "ERROR" && data == "INVALID_TOKEN"
    /**
     * Fields default to "", so a response missing access_token is never a success, even when
     * status is not "ERROR".
     */
    val isSuccess: Boolean get() = access_token.isNotBlank() && status != "ERROR"
}
