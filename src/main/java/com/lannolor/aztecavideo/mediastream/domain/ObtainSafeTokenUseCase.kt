/*
 * Turns a MediaContent into a TokenResult that playback can use. First it decides through
 * determineSafeModeToken whether SafeMode applies and which token to send. If SafeMode is on, it
 * checks that urlSafeConfig and assetKey are present, posts a SafeConfigRequest through
 * SafeConfigApi on the IO dispatcher, and maps the JSON reply or any failure to Success or Error.
 * Success("") stands both for SafeMode off and for a reply with a blank access_token, so the
 * caller carries on without a token in either case.
 */
package com.lannolor.aztecavideo.mediastream.domain

import android.util.Log
import com.lannolor.aztecavideo.AzLog
import com.lannolor.aztecavideo.mediastream.data.SafeConfigApi
import com.lannolor.aztecavideo.mediastream.data.SafeConfigRequest
import com.lannolor.aztecavideo.mediastream.data.SafeConfigService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * The api parameter defaults to SafeConfigService.api, and any other SafeConfigApi can be passed
 * in its place. The class keeps no state between calls, so invoke can be called repeatedly with
 * different contents.
 */
internal class ObtainSafeTokenUseCase(
    private val api: SafeConfigApi = SafeConfigService.api
) {

    companion object {
        /**
         * Every log line in this class uses this tag, both the AzLog debug output and the
         * android.util.Log errors and warnings.
         */
        const val TAG = "SafeToken"
    }

    /**
     * Obtiene el access token para SafeMode.
     *
     * SafeMode puede activarse de dos formas:
     * 1. Usando safeModeToken.enabled = true con safeModeToken.token
     * 2. Usando token fallback (cuando content.token está presente)
     *
     * Orden de verificación:
     * - Usar safeModeToken (prioritario) si está habilitado
     * - Sino, usar token fallback si está presente
     * - Sino, SafeMode desactivado (retorna token vacío)
     */
    suspend operator fun invoke(content: MediaContent): TokenResult {
        AzLog.d(TAG, "╔════════════════════════════════════════════════════════╗")
        AzLog.d(TAG, "║        INICIANDO OBTENCIÓN DE ACCESS TOKEN               ║")
        AzLog.d(TAG, "╚════════════════════════════════════════════════════════╝")

        // Determinar si SafeMode está activo y obtener el token a usar
        val (isSafeModeEnabled, tokenToUse) = determineSafeModeToken(content)

        AzLog.d(TAG, "📋 Datos del contenido:")
        // Only the first 50 characters of the URL are logged, and "..." is appended even when the
        // URL is shorter than that.
        AzLog.d(TAG, "   • URL: ${content.url.take(50)}...")
        AzLog.d(TAG, "   • AssetKey: ${content.assetKey ?: "NO PRESENTE"}")
        AzLog.d(TAG, "   • IsLive: ${content.isLive}")
        AzLog.d(TAG, "   • SafeMode habilitado: $isSafeModeEnabled")
        AzLog.d(TAG, "   • URL SafeConfig: ${content.urlSafeConfig ?: "NO PRESENTE"}")

        // Si SafeMode está desactivado, retornar sin token
        if (!isSafeModeEnabled) {
            // This is an early return, so no validation or network call happens when SafeMode is
            // off.
            AzLog.d(TAG, "⚠️  SafeMode DESACTIVADO - continuando sin access_token")
            return TokenResult.Success("")
        }

        // SafeMode está habilitado, validar configuración requerida
        if (content.urlSafeConfig.isNullOrBlank()) {
            // urlSafeConfig is checked before assetKey. If both are missing, only the
            // urlSafeConfig error is reported.
            Log.e(TAG, "❌ ERROR CRÍTICO: SafeMode habilitado pero urlSafeConfig es null/empty!")
            Log.e(TAG, "   Para usar SafeMode debe proporcionar urlSafeConfig en VideoInfo")
            return TokenResult.Error(
                code = "CONFIG_ERROR",
                message = "urlSafeConfig no configurado"
            )
        }

        if (content.assetKey.isNullOrBlank()) {
            Log.e(TAG, "❌ ERROR CRÍTICO: SafeMode habilitado pero assetKey es null/empty!")
            Log.e(TAG, "   Para usar SafeMode debe proporcionar assetKey en VideoInfo")
            return TokenResult.Error(
                code = "CONFIG_ERROR",
                message = "assetKey no configurado"
            )
        }

        AzLog.d(TAG, "✅ Configuración válida detectada")
        AzLog.d(TAG, "🌐 Endpoint SafeConfig: ${content.urlSafeConfig}")
        AzLog.d(TAG, "🎬 Asset ID: ${content.assetKey}")
        AzLog.d(TAG, "📺 Tipo: ${if (content.isLive) "LIVE" else "VOD"}")
        // tokenToUse can be empty here when safeModeToken is enabled but its token is empty; the
        // request is still sent with that empty token.
        AzLog.d(TAG, "🔑 Token recibido: ${if (tokenToUse.isNotEmpty()) "SÍ" else "NO"}")

        return try {
            // isLive picks the request type: true sends "live" and false sends "media".
            val req = SafeConfigRequest(
                asset_id = content.assetKey,
                type = if (content.isLive) "live" else "media",
                token = tokenToUse
            )

            AzLog.d(TAG, "📤 Enviando petición POST a SafeConfig...")
            AzLog.d(TAG, "   • Payload: asset_id=${content.assetKey}, type=${req.type}")

            // The HTTP call runs on Dispatchers.IO, and invoke suspends until it returns or
            // throws.
            val resp = withContext(Dispatchers.IO) {
                api.getAccessToken(content.urlSafeConfig, req)
            }

            AzLog.d(TAG, "📥 Respuesta recibida de SafeConfig:")

            // 🔍 VALIDAR TOKEN INVÁLIDO desde la respuesta JSON
            if (resp.isInvalidToken) {
                // isInvalidToken is checked before access_token, so a reply flagged as invalid
                // becomes an INVALID_TOKEN auth error even if it also carries an access_token.
                Log.e(TAG, "❌❌❌ TOKEN INVÁLIDO detectado en respuesta")
                Log.e(TAG, "   Status: ${resp.status}")
                Log.e(TAG, "   Data: ${resp.data}")
                return TokenResult.Error(
                    code = "INVALID_TOKEN",
                    message = "TOKEN INVÁLIDO: El token proporcionado no es válido o está alterado. Verifica que el safeModeToken.token sea correcto.",
                    isAuthError = true
                )
            }

            // Validar que el access_token no esté vacío
            if (resp.access_token.isNotBlank()) {
                // Only a non-blank access_token is returned as a token; a blank one falls through
                // to Success("") below instead of an error.
                AzLog.d(TAG, "✅ SUCCESS: access_token obtenido correctamente")
                AzLog.d(TAG, "   • Token length: ${resp.access_token.length} caracteres")
                TokenResult.Success(resp.access_token)
            } else {
                Log.w(TAG, "⚠️  WARNING: access_token VACÍO en la respuesta!")
                Log.w(TAG, "   Response status: ${resp.status}")
                Log.w(TAG, "   Response data: ${resp.data}")
                Log.w(TAG, "   El servidor respondió pero sin token válido")
                TokenResult.Success("") // Aún así continuamos con token vacío
            }
        } catch (e: HttpException) {
            // This is null when the exception has no response or the response has no error body;
            // every branch of the when below then falls back to the status code.
            val errorBody = e.response()?.errorBody()?.string()

            // The body-text checks come before the status codes, so they win. For example, a 401
            // whose body contains "Bad Request" maps to BAD_REQUEST with isFinal false, not to
            // UNAUTHORIZED.
            val (code, message, isFinal) = when {
                // 🔍 DETECTAR TOKEN INVÁLIDO en el cuerpo de error
                errorBody?.contains("Data must be padded to 16 byte boundary in CBC mode") == true -> {
                    Triple(
                        "INVALID_TOKEN",
                        "TOKEN INVÁLIDO: El token proporcionado no puede ser desencriptado por el servidor. Verifica que el token sea correcto y esté completo.",
                        true
                    )
                }
                errorBody?.contains("Bad Request") == true -> {
                    Triple(
                        "BAD_REQUEST",
                        "Datos inválidos enviados al servidor",
                        false
                    )
                }
                // The third value of the Triple becomes isAuthError. It is true only for
                // INVALID_TOKEN, 401 and 403.
                e.code() == 401 -> {
                    Triple(
                        "UNAUTHORIZED",
                        "Token no autorizado",
                        true
                    )
                }
                e.code() == 403 -> {
                    Triple(
                        "FORBIDDEN",
                        "Acceso denegado",
                        true
                    )
                }
                e.code() == 404 -> {
                    Triple(
                        "NOT_FOUND",
                        "Endpoint de SafeConfig no encontrado",
                        false
                    )
                }
                e.code() == 500 -> {
                    Triple(
                        "SERVER_ERROR",
                        "Error interno del servidor SafeConfig",
                        false
                    )
                }
                else -> {
                    // Any other status keeps its number in the code. For example, 502 gives
                    // "HTTP_502" with the exception's message.
                    Triple(
                        "HTTP_${e.code()}",
                        e.message() ?: "Error HTTP",
                        false
                    )
                }
            }

            Log.e(TAG, "❌❌❌ ERROR HTTP ${e.code()} - $message")
            Log.e(TAG, "   Response body: $errorBody")
            Log.e(TAG, "   Verifica que el safeModeToken.token sea válido")

            // The error message logged above is the mapped one, and the same values are returned
            // to the caller.
            TokenResult.Error(code = code, message = message, isAuthError = isFinal)

        } catch (ce: CancellationException) {
            // ⚡ NO atrapar CancellationException - debe propagarse para que coroutines funcionen correctamente
            throw ce
        } catch (e: Exception) {
            // Any other exception, such as a network or parsing failure, becomes code "EXCEPTION"
            // without an isAuthError argument. This branch sits after the CancellationException
            // branch, so cancellation is rethrown rather than turned into an error.
            Log.e(TAG, "❌ ERROR obteniendo access_token", e)
            Log.e(TAG, "   Tipo: ${e.javaClass.simpleName}")
            Log.e(TAG, "   Mensaje: ${e.message}")
            TokenResult.Error(
                code = "EXCEPTION",
                message = e.message ?: "Error desconocido"
            )
        }
    }

    /**
     * Determina si SafeMode está activo y obtiene el token a usar.
     *
     * Orden de prioridad:
     * 1. safeModeToken.enabled = true → SafeMode activo, usar safeModeToken.token
     * 2. token fallback presente → SafeMode activo, usar token fallback
     * 3. Ninguno → SafeMode desactivado, no usar token
     *
     * @return Pair<Boolean, String> donde:
     *   - first: si SafeMode está habilitado
     *   - second: el token a usar (puede ser vacío si SafeMode está desactivado)
     */
    private fun determineSafeModeToken(content: MediaContent): Pair<Boolean, String> {
        // The function returns on the first option that matches, so the order of the checks below
        // sets the precedence.
        AzLog.d(TAG, "🔍 Analizando configuración de SafeMode...")

        // Opción 1: Verificar safeModeToken (método prioritario)
        val safeModeToken = content.safeModeToken
        // An enabled safeModeToken wins even if its token is empty, and content.token is then
        // never looked at. For example, enabled=true with token "" gives (true, "").
        if (safeModeToken != null && safeModeToken.enabled) {
            AzLog.d(TAG, "✅ SafeMode ACTIVADO vía safeModeToken")
            AzLog.d(TAG, "   • Token presente: SÍ")
            AzLog.d(TAG, "   • Token enabled: ${safeModeToken.enabled}")
            AzLog.d(TAG, "   • Mensaje: ${safeModeToken.message.takeIf { it.isNotEmpty() } ?: "N/A"}")
            return Pair(true, safeModeToken.token)
        }

        // Opción 2: Verificar token fallback (si safeModeToken no está habilitado)
        val fallbackToken = content.token
        // The fallback is used only when safeModeToken is null or disabled. A blank value such as
        // "  " counts as absent.
        if (!fallbackToken.isNullOrBlank()) {
            AzLog.d(TAG, "✅ SafeMode ACTIVADO vía token fallback")
            AzLog.d(TAG, "   • Token fallback presente: SÍ")
            AzLog.d(TAG, "   • Token length: ${fallbackToken.length}")
            return Pair(true, fallbackToken)
        }

        // SafeMode desactivado
        if (safeModeToken == null) {
            AzLog.d(TAG, "ℹ️  SafeModeToken es NULL (no se configuró en VideoInfo)")
        } else if (!safeModeToken.enabled) {
            AzLog.d(TAG, "ℹ️  SafeModeToken presente pero DISABLED (enabled=false)")
        }
        // This line is logged in both disabled cases, after the more specific message above.
        AzLog.d(TAG, "ℹ️  No hay token fallback configurado")
        // (false, "") is the only result that turns SafeMode off, and invoke then returns
        // Success("") at once.
        return Pair(false, "")
    }
}
