package com.galneria.content

import android.util.Log
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import com.galneria.data.local.AztecaDeportesData
import com.galneria.data.local.Screens
import com.galneria.data.retrofit.HttpProvider
import com.galneria.data.retrofit.RetrofitInstance
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Reports (screen title, sub-section title) for the page of the tabs pager that is current, as
 * [TabSelectionLambda] does; other pages report nothing.
 */
internal suspend fun loadTabsPagerSection(
    pagerState: PagerState,
    page: Int,
    screen: Screens?,
    dropDownMenuSelected: MutableIntState,
    onTabSelected: ((String, String?) -> Unit)?
) = coroutineScope {
    TabSelectionLambda(pagerState, page, screen, dropDownMenuSelected, onTabSelected)(this)
}

/**
 * Loads one page of the tabs pager for [key]: a key already requested is not asked again; else it
 * enters Loading, fetches key.resolvedUrl and reports the parsed home data or the error. Only the
 * latest request of a page (its owner under [tag]) may report.
 */
internal suspend fun loadTabsPagerRequest(
    key: SectionRequestKey,
    requestOwners: MutableMap<String, Any?>,
    tag: String,
    requestedScreenKey: SectionRequestKey?,
    onRequestedScreenKey: (SectionRequestKey?) -> Unit,
    onLoadedScreenKey: () -> Unit,
    onLoadingState: () -> Unit,
    onResponse: (AztecaDeportesData) -> Unit,
    onError: () -> Unit
) {
    if (requestedScreenKey == key) return
    onRequestedScreenKey(key)
    val owner = Any()
    requestOwners[tag] = owner
    onLoadingState()
    Log.i(tag, "Start request key=$key")
    val body = runCatching {
        withContext(Dispatchers.IO) {
            RetrofitInstance.apiService.fetchUrlRemoteDataSource(key.resolvedUrl).execute().body()
        }?.let { HttpProvider.gson.fromJson(it, AztecaDeportesData::class.java) }
    }.onFailure { Log.e(tag, "Response error key=$key: ${it.message}") }.getOrNull()
    // A newer request of this page took over: its result is the one to show.
    if (requestOwners[tag] !== owner) return
    if (body != null) {
        onLoadedScreenKey()
        onResponse(body)
    } else {
        onError()
    }
}
