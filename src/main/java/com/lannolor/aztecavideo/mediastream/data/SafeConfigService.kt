package com.lannolor.aztecavideo.mediastream.data

import com.lannolor.aztecavideo.AzLog
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

// ─────────────────────────────────────────────────────────────────────────────
// Retrofit Service para SafeConfig
// ─────────────────────────────────────────────────────────────────────────────

object SafeConfigService {

    private const val TAG = "SafeToken"

    // Timeout de 60 segundos
    private const val TIMEOUT_SECONDS = 60L

    /**
     * Instancia lazy del cliente HTTP
     * Se crea una sola vez cuando se accede por primera vez
     */
    val api: SafeConfigApi by lazy {
        // by lazy is synchronized by default, so one client and one Retrofit instance are shared
        // by all callers.
        AzLog.d(TAG, "🔧 Inicializando SafeConfigService API...")
        createApi()
    }

    /**
     * Crea la instancia de Retrofit con:
     * - OkHttpClient configurado con logging y timeouts
     * - GsonConverterFactory para JSON
     * - ScalarsConverterFactory para respuestas plain text (fallback)
     */
    private fun createApi(): SafeConfigApi {
        // Read and connect timeouts are 60s each, so one call can take over a minute. OkHttp may
        // transparently retry the POST after a connection failure.
        AzLog.d(TAG, "⚙️  Configurando OkHttpClient para SafeConfig...")

        // Interceptor para logs
        val loggingInterceptor = HttpLoggingInterceptor { message ->
            AzLog.d(TAG, "🌐 HTTP: $message")
        }.apply {
            // With level NONE the lambda above never receives messages, although the interceptor
            // stays in the chain.
            level = HttpLoggingInterceptor.Level.NONE
        }

        // Cliente HTTP con configuración personalizada
        val client = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

        // Retrofit requires a base URL even though every call passes @Url. An absolute @Url
        // replaces it entirely.
        AzLog.d(TAG, "✅ SafeConfigService API configurada (timeout: ${TIMEOUT_SECONDS}s)")

        // Crear y retornar la API
        return Retrofit.Builder()
            .baseUrl("https://placeholder.com/") // Se reemplaza dinámicamente con @Url
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
            .create(SafeConfigApi::class.java)
    }
}
