/*
 * Handles the HTTP reply for one section request. It converts the JSON body, then updates the
 * shared cache and UI state only if its key still matches the active key, so late replies for
 * abandoned keys change nothing. Success caches and displays the data, while a missing body or a
 * transport failure sets Error.
 */
package com.galneria.content

import android.util.Log

import androidx.compose.runtime.MutableState

import com.galneria.data.local.AztecaDeportesData
import com.galneria.data.retrofit.HttpProvider
import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SectionResponseCallback(
    private val currentRequestKey: SectionRequestKey,
    private val tag: String,
    private val sectionCache: MutableMap<SectionRequestKey, AztecaDeportesData>,
    private val activeRequestKeyDelegate: MutableState<SectionRequestKey?>,
    private val displayedModuleDelegate: MutableState<AztecaDeportesData?>,
    private val displayedRequestKeyDelegate: MutableState<SectionRequestKey?>,
    private val uiStateDelegate: MutableState<SectionUiState>,
) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        Log.i(HttpProvider.TAG, "onComplete: ${response.body()}")
        // Retrofit gives a null body for non-2xx statuses, and Gson's fromJson returns null for a
        // null element; for example, a 404 reply reaches the Error branch below.
        val body: AztecaDeportesData? = HttpProvider.gson.fromJson(response.body(), AztecaDeportesData::class.java)
        Log.i(HttpProvider.TAG, "onComplete: $body")
        // Responses for a request that is no longer active are ignored.
        val requestStillActive = activeRequestKeyDelegate.value == currentRequestKey
        Log.i(tag, "Response success key=$currentRequestKey stillCurrent=$requestStillActive hasData=${body != null}")
        // The cache is written only for the still-active key, so stale replies never fill it.
        if (requestStillActive && body != null) {
            sectionCache[currentRequestKey] = body
            displayedModuleDelegate.value = body
            displayedRequestKeyDelegate.value = currentRequestKey
            uiStateDelegate.value = SectionUiState.Success
        } else if (requestStillActive) {
            uiStateDelegate.value = SectionUiState.Error
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.e(HttpProvider.TAG, "onFailure: ${t.message}")
        val requestStillActive = activeRequestKeyDelegate.value == currentRequestKey
        Log.i(tag, "Response error key=$currentRequestKey stillCurrent=$requestStillActive")
        // A failure for a superseded key is only logged.
        if (requestStillActive) {
            uiStateDelegate.value = SectionUiState.Error
        }
    }
}
