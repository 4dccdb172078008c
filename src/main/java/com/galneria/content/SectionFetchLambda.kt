/*
 * Drives loading of one section's data into shared Compose state. A null key resets everything to
 * Idle, a cached key is shown at once, and any other key sets Loading and enqueues an asynchronous
 * HTTP call. The call's SectionResponseCallback shares the cache map and the state holders, fills
 * them on success and sets Error on failure.
 */
package com.galneria.content

import android.util.Log

import androidx.compose.runtime.MutableState

import com.galneria.data.local.AztecaDeportesData
import com.galneria.data.retrofit.RetrofitInstance

import kotlinx.coroutines.CoroutineScope

internal class SectionFetchLambda(
    private val currentRequestKey: SectionRequestKey?,
    private val sectionCache: MutableMap<SectionRequestKey, AztecaDeportesData>,
    private val tag: String,
    private val activeRequestKeyDelegate: MutableState<SectionRequestKey?>,
    private val uiStateDelegate: MutableState<SectionUiState>,
    private val displayedModuleDelegate: MutableState<AztecaDeportesData?>,
    private val displayedRequestKeyDelegate: MutableState<SectionRequestKey?>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val requestKey = currentRequestKey
        if (requestKey == null) {
            activeRequestKeyDelegate.value = null
            uiStateDelegate.value = SectionUiState.Idle
            return
        }
        // Set before the cache check and the request, so a response for an older key sees a
        // different active key and is dropped.
        activeRequestKeyDelegate.value = requestKey
        // A cache hit skips the network and never passes through Loading.
        sectionCache[requestKey]?.let { cached ->
            displayedModuleDelegate.value = cached
            displayedRequestKeyDelegate.value = requestKey
            uiStateDelegate.value = SectionUiState.Success
            return
        }

        // Displayed module and key are left untouched here, so the previous section stays visible
        // while loading.
        uiStateDelegate.value = SectionUiState.Loading
        Log.i(tag, "Start request key=$requestKey")
        RetrofitInstance.apiService.fetchUrlRemoteDataSource(requestKey.resolvedUrl).enqueue(
            SectionResponseCallback(
                currentRequestKey = requestKey,
                tag = tag,
                sectionCache = sectionCache,
                activeRequestKeyDelegate = activeRequestKeyDelegate,
                displayedModuleDelegate = displayedModuleDelegate,
                displayedRequestKeyDelegate = displayedRequestKeyDelegate,
                uiStateDelegate = uiStateDelegate,
            )
        )
    }
}
