/*
 * Builds two Retrofit clients that share one OkHttp client (10-second read and connect timeouts)
 * and one base URL, and creates ApiService from each. The first decodes bodies with Gson, the
 * second with ScalarsConverterFactory. Both register the coroutine call adapter.
 */
package com.galneria.data.retrofit

import android.os.Handler
import android.os.Looper
import com.galneria.data.converters.converters.ScalarsConverterFactory
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitInstance {

    private const val BASE_URL = "https://dominio"

    private val okHttpClient = OkHttpClient.Builder()
        .readTimeout(10, TimeUnit.SECONDS)
        .connectTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Both instances deliver enqueue callbacks on the main thread, where their callers navigate.
     */
    private val mainThread = Handler(Looper.getMainLooper()).let { main -> Executor { main.post(it) } }

    /**
     * Gson is the only converter registered here, so every body that apiService returns is parsed
     * as JSON.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(okHttpClient)
            .callbackExecutor(mainThread)
            .build()
    }

    private val retrofitWebRequest: Retrofit by lazy {
        Retrofit.Builder()
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(ScalarsConverterFactory.create())
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .callbackExecutor(mainThread)
            .build()
    }


    /**
     * Reading this property while the object initializes forces the lazy retrofit above, so first
     * use of RetrofitInstance builds both clients.
     */
    val apiService = retrofit.create(ApiService::class.java)

    val webRequest = retrofitWebRequest.create(ApiService::class.java)



}
