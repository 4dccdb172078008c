/*
 * Keeps one process-wide API client: an OkHttpClient with fixed timeouts and no connection retry,
 * a lazily built Retrofit using Gson, and a lazily created MediarithmicsApiService.
 */
package com.galneria.data.cpd

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object MediarithmicsRetrofitInstance {
    /**
     * The 25 s callTimeout bounds the whole call, so it can end a request before the per-phase
     * limits add up.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .callTimeout(25, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .build()

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl("https://api.mediarithmics.com/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val apiService: MediarithmicsApiService by lazy {
        retrofit.create(MediarithmicsApiService::class.java)
    }
}
