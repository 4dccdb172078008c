/*
 * Turns a Media3 PlaybackException into a PlayerError that holds a code, a Spanish title and
 * message, an emoji and a recoverable flag, and keeps no state between calls. fromException is the
 * entry point and tries its checks in a fixed order. A null exception becomes ERR_UNKNOWN. A
 * message keyword that points to authentication comes next. After that the error code picks a
 * builder, and any code that is not listed falls through to a keyword scan of the message in
 * detectCrashType. The getExample functions return a fixed catalog of literal PlayerError values,
 * plus filtered subsets of it, and none of them calls the builders.
 */
package com.lannolor.aztecavideo.mediastream.domain

import androidx.media3.common.PlaybackException

/**
 * Detecta el tipo de error y genera un PlayerError estructurado
 */
object PlayerErrorHandler {
    
    /**
     * Matches keywords as substrings of the lowercased message, so a null message becomes "" and
     * always gives false. Any hit counts, including "auth" inside a longer word such as
     * "unauthorized", and "license" inside a message like "Invalid license".
     */
    private fun isAuthError(e: PlaybackException): Boolean {
        val message = e.message?.lowercase() ?: ""
        // fromException runs this before it looks at the error code, so a keyword hit overrides
        // the code. For example, a connection-timeout exception whose message mentions "token" is
        // reported as an auth error, not as ERR_TIMEOUT.
        return message.contains("token") ||
                message.contains("autenticación") ||
                message.contains("autenticacion") ||
                message.contains("auth") ||
                message.contains("cbc mode") ||
                message.contains("desencriptado") ||
                message.contains("inválido") ||
                message.contains("invalido") ||
                message.contains("drm") ||
                message.contains("license")
    }

    /**
     * Reached only after isAuthError matched, so the message is non-null here. The three branches
     * are tried in order and all three are non-recoverable. Keywords that only isAuthError knows
     * fall to the last branch. For example, "autenticacion" without the accent does not contain
     * "auth" and does not match the accented word, so it gives ERR_TOKEN.
     */
    private fun authError(e: PlaybackException): PlayerError {
        val originalMessage = e.message ?: ""

        return when {
            // Checked first, so a message that contains both "CBC mode" and "auth" gives
            // ERR_TOKEN_INVALID.
            originalMessage.contains("CBC mode", ignoreCase = true) ||
                    originalMessage.contains("desencriptado", ignoreCase = true) -> PlayerError(
                code = "ERR_TOKEN_INVALID",
                title = "Token de acceso inválido",
                message = "El token de seguridad proporcionado no es válido o está incompleto lo estamos revisando vuelve en un momento. ",
                emoji = "🔑",
                isRecoverable = false
            )

            // This is the only branch whose user-facing message is the raw exception text; the
            // other two branches use fixed text. A message with "unauthorized" lands here because
            // it contains "auth".
            originalMessage.contains("autenticación", ignoreCase = true) ||
                    originalMessage.contains("auth", ignoreCase = true) -> PlayerError(
                code = "ERR_AUTH",
                title = "Error de autenticación",
                message = originalMessage,
                emoji = "🔐",
                isRecoverable = false
            )

            else -> PlayerError(
                code = "ERR_TOKEN",
                title = "Problema de acceso",
                message = "No pudimos validar el acceso a este contenido. El token de seguridad puede haber expirado.",
                emoji = "🔒",
                isRecoverable = false
            )
        }
    }
    
    /**
     * Returns a PlayerError for every input and never throws on its own account. Classification
     * order is null check, then auth keywords, then error code, then message keywords.
     */
    fun fromException(exception: PlaybackException?): PlayerError {
        // A missing exception maps to ERR_UNKNOWN, which is flagged recoverable.
        if (exception == null) return unknownError()

        if (isAuthError(exception)) {
            return authError(exception)
        }


        // Codes not listed here, including other IO, DRM and audio codes, go to detectCrashType
        // and are classified only by their message text.
        return when (exception.errorCode) {
            // ========== ERRORES DE RED ==========
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED -> 
                networkError(exception)
            
            // Both the general timeout code and the network connection timeout code map to the
            // same ERR_TIMEOUT result.
            PlaybackException.ERROR_CODE_TIMEOUT,
            PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> 
                timeoutError(exception)
            
            // The result uses code ERR_SERVER, the same code as the HTTP 5xx results, so a caller
            // that checks only the code cannot tell these apart. Only the title and message
            // differ.
            PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE ->
                serverConfigError(exception)

            // The HTTP status is taken from the text of the message and its cause, not from a
            // numeric field.
            PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> 
                httpStatusError(exception)
            
            // ========== ERRORES DE DATOS ==========
            PlaybackException.ERROR_CODE_IO_UNSPECIFIED,
            PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND,
            PlaybackException.ERROR_CODE_IO_NO_PERMISSION,
            PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE -> 
                ioError(exception)
            
            // ========== ERRORES DE DECODIFICACIÓN ==========
            PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
            PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED -> 
                decoderError(exception)

            // ========== ERRORES DE PARSING ==========
            PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED,
            PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED -> 
                parseError(exception)
            
            // ========== ERRORES DE TRANSMISIÓN ==========
            PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW ->
                behindLiveWindowError(exception)
            
            // Maps to ERR_REMOTE, which is flagged recoverable.
            PlaybackException.ERROR_CODE_REMOTE_ERROR -> 
                remoteError(exception)
            
            // El resto se clasifica por el mensaje
            else -> detectCrashType(exception)
        }
    }
    
    /**
     * Detecta tipo de crash/error de aplicación desde el mensaje
     */
    private fun detectCrashType(e: PlaybackException): PlayerError {
        // A null message becomes "", which matches no branch and ends in unknownError.
        val msg = e.message?.lowercase() ?: ""
        
        // The first matching branch wins, so order decides overlaps. For example, "illegal state:
        // out of memory" gives ERR_ILLEGAL_STATE. Any text with "memory" that gets past the first
        // two branches gives ERR_OUT_OF_MEMORY. "HTTP 503" goes to httpStatusError, which searches
        // again and returns ERR_SERVER.
        return when {
            // NullPointerException y variantes
            msg.contains("nullpointer") || 
            msg.contains("null pointer") ||
            msg.contains("cannot invoke") ||
            msg.contains("on a null") ->
                nullPointerError(e)
            
            // IllegalState y problemas de estado
            msg.contains("illegalstate") ||
            msg.contains("illegal state") ||
            msg.contains("already released") ||
            msg.contains("not initialized") ->
                illegalStateError(e)
            
            // OutOfMemory
            msg.contains("outofmemory") ||
            msg.contains("out of memory") ||
            msg.contains("memory") ->
                outOfMemoryError(e)
            
            // SecurityException
            msg.contains("security") ||
            msg.contains("permission") ||
            msg.contains("access denied") ->
                securityError(e)
            
            // HTTP Status codes
            msg.contains("http") ||
            msg.contains("404") ||
            msg.contains("500") ||
            msg.contains("503") ->
                httpStatusError(e)
            
            // Crash genérico
            msg.contains("crash") ||
            msg.contains("crítico") ||
            msg.contains("fatal") ->
                crashError(e)
            
            else -> unknownError(e)
        }
    }
    
    // ========== ERRORES DE RED ==========
    
    private fun networkError(e: PlaybackException) = PlayerError(
        code = "ERR_NETWORK",
        title = "Problema de conexión",
        message = "No pudimos conectar con nuestros servidores. Verifica tu conexión a internet o intenta más tarde.",
        emoji = "📡",
        isRecoverable = true
    )
    
    /**
     * Like most builders here, it ignores the exception and returns fixed values. Only authError
     * and httpStatusError read the exception text.
     */
    private fun timeoutError(e: PlaybackException) = PlayerError(
        code = "ERR_TIMEOUT",
        title = "El servidor está lento",
        message = "Nuestros servidores están tardando en responder. Esto suele pasar cuando hay mucha demanda. Intenta de nuevo.",
        emoji = "⏱️",
        isRecoverable = true
    )
    
    /**
     * Called from two paths: from the bad-HTTP-status error code, and from detectCrashType when
     * the message contains "http", "404", "500" or "503". The 5xx branch and the fallback branch
     * both return ERR_SERVER flagged recoverable and differ only in their wording.
     */
    private fun httpStatusError(e: PlaybackException): PlayerError {
        // Status is found by substring anywhere in the message or in its cause's message, where
        // the player puts the HTTP failure. For example, "Response code: 404" gives ERR_NOT_FOUND.
        // A message that contains several codes takes the first branch in the order 404, 403,
        // 401, 5xx.
        val msg = listOfNotNull(e.message, e.cause?.message).joinToString(" ").lowercase()
        return when {
            msg.contains("404") || msg.contains("not found") -> PlayerError(
                code = "ERR_NOT_FOUND",
                title = "Contenido no disponible",
                message = "Este video no existe o fue retirado de nuestros servidores. Por favor, intenta con otro contenido.",
                emoji = "📭",
                isRecoverable = false
            )
            msg.contains("403") || msg.contains("forbidden") -> PlayerError(
                code = "ERR_FORBIDDEN",
                title = "Acceso restringido",
                message = "Este contenido no está disponible en tu región o requiere una suscripción activa.",
                emoji = "🔒",
                isRecoverable = false
            )
            // A message containing "unauthorized" has already been routed to authError by
            // fromException. So this branch is reached when the message has only "401", or when
            // "unauthorized" appears only in the cause, which isAuthError does not read.
            msg.contains("401") || msg.contains("unauthorized") -> PlayerError(
                code = "ERR_UNAUTHORIZED",
                title = "Sesión expirada",
                message = "Tu sesión ha caducado. Cierra la app e inicia sesión nuevamente.",
                emoji = "🔐",
                isRecoverable = false
            )
            // Covers four specific 5xx statuses. Any other status text, such as 400, falls to the
            // generic server error below.
            msg.contains("500") || msg.contains("502") || msg.contains("503") || msg.contains("504") -> PlayerError(
                code = "ERR_SERVER",
                title = "Problemas en nuestros servidores",
                message = "Estamos experimentando dificultades técnicas. Nuestro equipo ya está trabajando en ello. Intenta más tarde.",
                emoji = "🔧",
                isRecoverable = true
            )
            else -> PlayerError(
                code = "ERR_SERVER",
                title = "Error del servidor",
                message = "Nuestros servidores respondieron con un error inesperado. Intenta de nuevo en unos momentos.",
                emoji = "🔧",
                isRecoverable = true
            )
        }
    }
    
    // ========== ERRORES DE CONFIGURACIÓN ==========
    
    private fun serverConfigError(e: PlaybackException) = PlayerError(
        code = "ERR_SERVER",
        title = "Configuración incorrecta",
        message = "Hay un problema con la configuración del video en nuestros servidores. Estamos solucionándolo. Intenta más tarde.",
        emoji = "⚙️",
        isRecoverable = true
    )
    
    // ========== ERRORES DE PARSING (1 tipo) ==========
    
    private fun parseError(e: PlaybackException) = PlayerError(
        code = "ERR_PARSE",
        title = "Archivo dañado",
        message = "Este video está dañado o tiene un formato incompatible. Estamos verificando nuestros servidores. Intenta con otro video.",
        emoji = "📄",
        isRecoverable = false
    )

    /**
     * Flagged recoverable; this function only builds the value.
     */
    private fun behindLiveWindowError(e: PlaybackException) = PlayerError(
        code = "ERR_BEHIND_LIVE",
        title = "Sincronizando transmisión",
        message = "Te quedaste atrás en la transmisión en vivo. Estamos reconectando automáticamente...",
        emoji = "📡",
        isRecoverable = true
    )
    
    /**
     * Shared by four error codes, including file-not-found and no-permission, and all of them are
     * flagged recoverable.
     */
    private fun ioError(e: PlaybackException) = PlayerError(
        code = "ERR_IO",
        title = "Error de lectura",
        message = "No pudimos leer el video. Puede ser un problema temporal de conexión o del servidor.",
        emoji = "💿",
        isRecoverable = true
    )

    
    /**
     * Used only for the remote-error code, never for keyword matches.
     */
    private fun remoteError(e: PlaybackException) = PlayerError(
        code = "ERR_REMOTE",
        title = "Problema con el dispositivo externo",
        message = "Hubo un problema al enviar el video a tu TV o dispositivo externo. Verifica que estén en la misma red WiFi e intenta reconectar.",
        emoji = "📺",
        isRecoverable = true
    )
    
    // ========== ERRORES DE SEGURIDAD ==========
    
    private fun securityError(e: PlaybackException) = PlayerError(
        code = "ERR_SECURITY",
        title = "Contenido protegido",
        message = "Este contenido requiere autenticación o no está disponible para tu región. Verifica tu suscripción o contacta soporte.",
        emoji = "🔒",
        isRecoverable = false
    )
    
    // ========== ERRORES DE APLICACIÓN (4 tipos - de crashes) ==========
    
    private fun crashError(e: PlaybackException) = PlayerError(
        code = "ERR_CRASH",
        title = "Algo salió mal",
        message = "Encontramos un problema inesperado. Estamos trabajando para solucionarlo. Intenta de nuevo.",
        emoji = "🛠️",
        isRecoverable = true
    )
    
    /**
     * Chosen only by the keyword scan in detectCrashType, never by an error code. The same is true
     * of illegalStateError and outOfMemoryError.
     */
    private fun nullPointerError(e: PlaybackException) = PlayerError(
        code = "ERR_NULL_POINTER",
        title = "Error de la aplicación",
        message = "La aplicación tuvo un problema interno. Intenta reiniciarla si el problema persiste.",
        emoji = "🐛",
        isRecoverable = true
    )
    
    /**
     * Reached for messages that contain "already released" or "not initialized" as well as the
     * illegal-state spellings.
     */
    private fun illegalStateError(e: PlaybackException) = PlayerError(
        code = "ERR_ILLEGAL_STATE",
        title = "Estado incorrecto",
        message = "El reproductor se cerró inesperadamente. Esto suele pasar al cambiar rápidamente entre videos.",
        emoji = "🔄",
        isRecoverable = true
    )
    
    /**
     * Any message with "memory" picks this builder unless an earlier branch matched, so the
     * message need not name an out-of-memory condition.
     */
    private fun outOfMemoryError(e: PlaybackException) = PlayerError(
        code = "ERR_OUT_OF_MEMORY",
        title = "Memoria insuficiente",
        message = "Tu dispositivo no tiene suficiente memoria disponible. Cierra otras aplicaciones e intenta de nuevo.",
        emoji = "💾",
        isRecoverable = true
    )
    
    // ========== ERRORES DE DECODIFICACIÓN (1 tipo) ==========
    
    private fun decoderError(e: PlaybackException) = PlayerError(
        code = "ERR_DECODER",
        title = "Dispositivo incompatible",
        message = "Tu dispositivo no puede reproducir este formato de video. Intenta con otro video o actualiza tu sistema operativo.",
        emoji = "📱",
        isRecoverable = false
    )
    
    // ========== ERROR DESCONOCIDO ==========
    
    private fun unknownError(e: PlaybackException? = null) = PlayerError(
        code = "ERR_UNKNOWN",
        title = "Error inesperado",
        message = "Algo salió mal al reproducir el video. Por favor intenta de nuevo.",
        emoji = "❓",
        isRecoverable = true
    )
    
    /**
     * Ejemplos de todos los errores posibles organizados por tipo
     */
    fun getExampleErrors(): List<PlayerError> = listOf(
        // Errores de servidor
        PlayerError("ERR_SERVER", "Problemas en nuestros servidores", "Estamos experimentando dificultades técnicas. Nuestro equipo ya está trabajando en ello. Intenta más tarde.", "🔧", true),
        PlayerError("ERR_NOT_FOUND", "Contenido no disponible", "Este video no existe o fue retirado de nuestros servidores. Por favor, intenta con otro contenido.", "📭", false),
        
        // Errores de red
        PlayerError("ERR_NETWORK", "Problema de conexión", "No pudimos conectar con nuestros servidores. Verifica tu conexión a internet o intenta más tarde.", "📡", true),
        PlayerError("ERR_TIMEOUT", "El servidor está lento", "Nuestros servidores están tardando en responder. Esto suele pasar cuando hay mucha demanda. Intenta de nuevo.", "⏱️", true),
        
        // Errores de decodificación
        PlayerError("ERR_DECODER", "Dispositivo incompatible", "Tu dispositivo no puede reproducir este formato de video. Intenta con otro video o actualiza tu sistema operativo.", "📱", false),
        
        // Errores de memoria
        PlayerError("ERR_OUT_OF_MEMORY", "Memoria insuficiente", "Tu dispositivo no tiene suficiente memoria disponible. Cierra otras aplicaciones e intenta de nuevo.", "💾", true),
        
        // Errores de crash
        PlayerError("ERR_CRASH", "Algo salió mal", "Encontramos un problema inesperado. Estamos trabajando para solucionarlo. Intenta de nuevo.", "🛠️", true),
        PlayerError("ERR_NULL_POINTER", "Error de la aplicación", "La aplicación tuvo un problema interno. Intenta reiniciarla si el problema persiste.", "🐛", true),
        
        PlayerError("ERR_PARSE", "Archivo dañado", "Este video está dañado o tiene un formato incompatible. Estamos verificando nuestros servidores. Intenta con otro video.", "📄", false),
        
        PlayerError("ERR_SECURITY", "Contenido protegido", "Este contenido requiere autenticación o no está disponible para tu región. Verifica tu suscripción o contacta soporte.", "🔒", false),
        PlayerError("ERR_FORBIDDEN", "Acceso restringido", "Este contenido no está disponible en tu región o requiere una suscripción activa.", "🌍", false),
        
        PlayerError("ERR_REMOTE", "Problema con el dispositivo externo", "Hubo un problema al enviar el video a tu TV o dispositivo externo. Verifica que estén en la misma red WiFi e intenta reconectar.", "📺", true),
        PlayerError("ERR_BEHIND_LIVE", "Sincronizando transmisión", "Te quedaste atrás en la transmisión en vivo. Estamos reconectando automáticamente...", "📡", true),
        
        PlayerError("ERR_UNKNOWN", "Error inesperado", "Algo salió mal al reproducir el video. Por favor intenta de nuevo.", "❓", true)
    )
    
    /**
     * Obtiene ejemplos de errores del servidor (5xx, 404)
     */
    fun getServerErrorExamples(): List<PlayerError> = 
        getExampleErrors().filter { it.code in listOf("ERR_SERVER", "ERR_NOT_FOUND", "ERR_TIMEOUT") }
    
    /**
     * Obtiene ejemplos de errores de la aplicación (crashes, null pointer)
     */
    fun getAppErrorExamples(): List<PlayerError> = 
        getExampleErrors().filter { it.code in listOf("ERR_CRASH", "ERR_NULL_POINTER", "ERR_ILLEGAL_STATE") }
    
    /**
     * Obtiene ejemplos de crashes del reproductor
     */
    fun getCrashExamples(): List<PlayerError> = 
        getExampleErrors().filter { it.code in listOf(
            "ERR_CRASH",
            "ERR_NULL_POINTER", 
            "ERR_ILLEGAL_STATE",
            "ERR_OUT_OF_MEMORY"
        )}
    
    /**
     * Obtiene ejemplos de errores no recuperables
     */
    fun getNonRecoverableExamples(): List<PlayerError> = 
        getExampleErrors().filter { !it.isRecoverable }
}
