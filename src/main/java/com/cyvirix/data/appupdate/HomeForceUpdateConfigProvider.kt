/*
 * Finds the force-update settings by locating the home module whose view is "forceUpdate" and
 * using its resolved source as a URL. It downloads the JSON at that URL through the shared
 * Retrofit service and returns its android node. The Retrofit callback is bridged into a
 * suspending call. With no home content, no matching module, a blank source, an HTTP failure, a
 * parse error or no android node, it returns null instead of throwing.
 */
package com.cyvirix.data.appupdate

import android.util.Log

import com.galneria.data.appUpdate.ForceUpdateConfigResponse
import com.galneria.data.appUpdate.UpdateConfigAndroid
import com.galneria.data.local.AztecaDeportesData
import com.galneria.data.local.resolvedSource
import com.galneria.data.retrofit.HttpProvider
import com.galneria.data.retrofit.RetrofitInstance
import com.google.gson.JsonObject

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * With a null homeContent the lookup yields no source, so no request is made and the result is
 * null.
 */
class HomeForceUpdateConfigProvider(
    private val homeContent: AztecaDeportesData?
) : ForceUpdateConfigProvider {

    companion object {
        private const val TAG = "HomeForceUpdateConfig"
        /**
         * Matched ignoring case, so "ForceUpdate" also qualifies; only the first matching module
         * is used.
         */
        private const val FORCE_UPDATE_VIEW = "forceUpdate"
    }

    override suspend fun getAndroidConfig(): UpdateConfigAndroid? {
        // 1) Buscar el módulo "forceUpdate" en home.
        val source = homeContent?.modules
            ?.firstOrNull { it.view.equals(FORCE_UPDATE_VIEW, ignoreCase = true) }
            ?.resolvedSource()
            ?.trim()
            ?.takeIf { it.isNotEmpty() }

        // Returning here skips the network call entirely.
        if (source.isNullOrEmpty()) {
            Log.w(TAG, "No se encontró source para $FORCE_UPDATE_VIEW en el home principal")
            return null
        }

        // 2) Traer documento remoto.
        val remote = fetchForceUpdateConfig(source)
        // Reached with null both when the fetch failed and when the parsed JSON lacks the android
        // node.
        val android = remote?.android
        if (android == null) {
            Log.w(TAG, "El JSON de $FORCE_UPDATE_VIEW no trae nodo android")
            return null
        }

        return android
    }

    /**
     * Suspends until Retrofit calls back, and each callback resumes the continuation exactly once.
     */
    private suspend fun fetchForceUpdateConfig(
        url: String
    ): ForceUpdateConfigResponse? = suspendCoroutine { continuation ->
        RetrofitInstance.apiService
            .fetchUrlRemoteDataSource(url)
            .enqueue(object : Callback<JsonObject> {

                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    Log.i(HttpProvider.TAG, "onComplete: ${response.body()}")
                    // A non-2xx response has a null body, which Gson turns into null without
                    // throwing. JSON that does not fit the response type throws here, and the
                    // failure is logged.
                    val data = runCatching {
                        HttpProvider.gson.fromJson(
                            response.body(),
                            ForceUpdateConfigResponse::class.java
                        )
                    }.onFailure {
                        Log.e(TAG, "$FORCE_UPDATE_VIEW parse error: url=$url ${it.message}")
                    }.getOrNull()
                    Log.i(HttpProvider.TAG, "onComplete: $data")
                    Log.i(TAG, "$FORCE_UPDATE_VIEW success: url=$url hasAndroid=${data?.android != null}")
                    // Also resumes with null after a parse error, so the caller cannot tell that
                    // apart from an empty reply.
                    continuation.resume(data)

                }

                override fun onFailure(
                    call: Call<JsonObject>,
                    t: Throwable
                ) {
                    Log.e(HttpProvider.TAG, "onFailure: ${t.message}")
                    Log.e(TAG, "$FORCE_UPDATE_VIEW error: url=$url")
                    // Network and I/O failures resume with null instead of throwing, keeping the
                    // provider's null-on-failure behavior.
                    continuation.resume(null)

                }
            })
    }
}
