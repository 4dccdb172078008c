package com.lannolor.aztecavideo.mediastream.domain

/**
 * Errores tipados del reproductor con código, título y mensaje.
 *
 * El [code] es un identificador estable (`ERR_NETWORK`, `ERR_TIMEOUT`, etc.).
 *
 * [title] y [message] son los textos del error.
 *
 * [emoji] es un emoji representativo del error.
 */
data class PlayerError(
    val code: String,
    val title: String,
    val message: String,
    val emoji: String,
    val isRecoverable: Boolean = true
) {
    /**
     * code is a plain String, so nothing limits it to these constants. isRecoverable defaults to
     * true, so an unrecoverable error must pass false explicitly.
     */
    companion object {
        // Códigos de error
        const val CODE_NETWORK               = "ERR_NETWORK"
        const val CODE_TIMEOUT               = "ERR_TIMEOUT"
        const val CODE_NOT_FOUND             = "ERR_NOT_FOUND"
        const val CODE_FORBIDDEN             = "ERR_FORBIDDEN"
        const val CODE_UNAUTHORIZED          = "ERR_UNAUTHORIZED"
        /**
         * The stored value is "ERR_SERVER", not the constant's name. Logged or compared codes use
         * this value, as with CODE_BEHIND_LIVE_WINDOW.
         */
        const val CODE_SERVER_ERROR          = "ERR_SERVER"
        const val CODE_DECODER               = "ERR_DECODER"
        const val CODE_IO                    = "ERR_IO"
        const val CODE_BEHIND_LIVE_WINDOW    = "ERR_BEHIND_LIVE"
        const val CODE_PARSE                 = "ERR_PARSE"
        const val CODE_SECURITY              = "ERR_SECURITY"
        const val CODE_OUT_OF_MEMORY         = "ERR_OUT_OF_MEMORY"
        const val CODE_ILLEGAL_STATE         = "ERR_ILLEGAL_STATE"
        const val CODE_NULL_POINTER          = "ERR_NULL_POINTER"
        const val CODE_CRASH                 = "ERR_CRASH"
        const val CODE_REMOTE                = "ERR_REMOTE"
        const val CODE_UNKNOWN               = "ERR_UNKNOWN"
    }
}
