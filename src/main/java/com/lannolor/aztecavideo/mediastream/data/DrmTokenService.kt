/*
 * Builds the Retrofit DrmTokenApi once, on top of an OkHttp client. The client logs request and
 * response summary lines through AzLog, waits up to 60 seconds to connect or read, and retries on
 * connection failure.
 */
package com.lannolor.aztecavideo.mediastream.data

import com.lannolor.aztecavideo.AzLog
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DrmTokenService {

    private const val TAG = "DrmToken"
    private const val TIMEOUT_SECONDS = 60L

    /**
     * Built on first access; Kotlin lazy is synchronized by default, so all threads share one
     * instance.
     */
    val api : DrmTokenApi by lazy {
        createApi()
    }

    private fun createApi(): DrmTokenApi {
        val httpLogger = HttpLoggingInterceptor { msg ->
            AzLog.d(TAG, "🌐 HTTP: $msg")
        }.apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }

        val client = OkHttpClient.Builder()
            .addInterceptor(httpLogger)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

        // Retrofit.Builder fails without a base URL, and the URL must end in a slash, even though
        // @Url overrides it on every call.
        return Retrofit.Builder()
            // baseURL solo por consistencia (la llamada usa @Url)
            .baseUrl("https://platform.mediastre.am/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(DrmTokenApi::class.java)
    }
}
