/*
 * Starts playback as one suspend sequence: get an access token from the repository, then a DRM
 * header, build a player config from both, and pass that config to the repository's initPlayer on
 * the main dispatcher. Each step feeds the next, so they must run in this order. A failure writes
 * PlayerState.Error into the repository's shared _playerState and ends the sequence. Cancellation
 * is only logged. callId and repoHash appear only in log lines.
 */
package com.lannolor.aztecavideo.mediastream.data

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.FrameLayout
import androidx.media3.common.PlaybackException
import androidx.media3.ui.PlayerView
import com.lannolor.aztecavideo.AzLog
import com.lannolor.aztecavideo.mediastream.domain.DrmResult
import com.lannolor.aztecavideo.mediastream.domain.MediaContent
import com.lannolor.aztecavideo.mediastream.domain.PlayerState
import com.lannolor.aztecavideo.mediastream.domain.TokenResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "VideoToken"

/**
 * Orquesta en secuencia la obtención del access token, del token DRM y la
 * creación de la configuración, y luego arranca el player en el hilo
 * principal. Cualquier fallo se publica en `_playerState` como
 * [PlayerState.Error].
 */
internal class InitializeJob(
    private val callId: Int,
    private val repoHash: Int,
    private val repository: MediastreamRepository,
    private val content: MediaContent,
    private val context: Context,
    private val playerView: PlayerView,
    private val activity: Activity,
    private val container: FrameLayout
) {
    /**
     * Steps 1 to 3 run on the caller's dispatcher, and only initPlayer switches to Main. Results
     * reach the caller only through _playerState and initPlayer's effects, since the function
     * returns Unit.
     */
    suspend fun initialize() {
        Log.w(TAG, "🚀 initJob STARTED for CALL #$callId (Repo: $repoHash)")

        try {
            // Step 1 — Access token
            AzLog.d(TAG, "⏳ Paso 1/3: Obteniendo access_token... [initCall #$callId]")
            val tokenResult = repository.obtainSafeToken(content)
            // A blank token on success means no token is needed. A non-auth error also yields an
            // empty string, so both cases reach createConfig with an empty accessToken and
            // playback continues.
            val accessToken = when (tokenResult) {
                is TokenResult.Success -> {
                    if (tokenResult.accessToken.isNotBlank()) {
                        // Only the first 20 characters are logged.
                        AzLog.d(TAG, "✅ Access token obtenido: ${tokenResult.accessToken.take(20)}...")
                    } else {
                        AzLog.d(TAG, "ℹ️  No se requiere access token (SafeMode desactivado)")
                    }
                    tokenResult.accessToken
                }
                is TokenResult.Error -> {
                    Log.e(TAG, "❌ ERROR al obtener access token: [${tokenResult.code}] ${tokenResult.message}")
                    // Only auth errors stop the sequence here. Returning skips the DRM and config
                    // steps.
                    if (tokenResult.isAuthError) {
                        Log.e(TAG, "🔒 ERROR DE AUTENTICACIÓN - No se puede reproducir el video")
                        repository._playerState.value = PlayerState.Error(
                            PlaybackException("Error de autenticación: ${tokenResult.message}", null, PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED)
                        )
                        return
                    }
                    ""
                }
            }

            // Step 2 — DRM token
            val drmHeader = when (val drmResult = repository.obtainDrmToken(content)) {
                is DrmResult.Success -> {
                    AzLog.d(TAG, "🔐 Token DRM obtenido — se configurará DrmData (Widevine)")
                    // A Disabled result gives a null header, so createConfig is called without DRM
                    // data.
                    drmResult.drmHeader
                }
                is DrmResult.Disabled -> null
                is DrmResult.Error -> {
                    Log.e(TAG, "🔒 ERROR DRM: [${drmResult.code}] ${drmResult.message}")
                    repository._playerState.value = PlayerState.Error(
                        PlaybackException("Error de DRM: ${drmResult.message}", null, PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED)
                    )
                    // Unlike a token error, every DRM error stops initialization.
                    return
                }
            }

            // Step 3 — build player config
            AzLog.d(TAG, "⏳ Paso 2/3: Creando configuración del player...")
            // accessToken may be empty and drmHeader may be null at this point.
            val playerConfig = repository.createConfig(content, accessToken, drmHeader)

            // Step 4 — Initialize the Mediastream player on the main thread
            AzLog.d(TAG, "⏳ Paso 3/3: Inicializando player de Mediastream...")
            // initPlayer receives the views and the activity, so it runs on the main thread.
            withContext(Dispatchers.Main) {
                repository.initPlayer(
                    content = content,
                    context = context,
                    playerView = playerView,
                    activity = activity,
                    container = container,
                    playerConfig = playerConfig
                )
            }
        } catch (e: CancellationException) {
            // kotlinx CancellationException is an alias of this class, so coroutine cancellation
            // lands here before the generic branch. Without this branch, cancellation would be
            // reported as a fatal error.
            Log.w(TAG, "⚠️ initJob CANCELLED (Repo: $repoHash) for CALL #$callId")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error fatal en inicialización", e)
            // When the exception has a null message, the text falls back to "Error desconocido".
            repository._playerState.value = PlayerState.Error(
                PlaybackException("Error al inicializar: ${e.message ?: "Error desconocido"}", e, PlaybackException.ERROR_CODE_UNSPECIFIED)
            )
        }
    }
}
