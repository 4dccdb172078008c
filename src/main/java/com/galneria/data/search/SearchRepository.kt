/*
 * Runs a search. It reads the base search URL from the current remote config, adds the query, and
 * fetches an IndexNota through HttpProvider. A missing config, a missing or unparsable URL and a
 * network error all end in onError, and every early exit returns before a request is made.
 */
package com.galneria.data.search

import android.util.Log
import com.galneria.data.local.IndexNota
import com.galneria.data.remoteConfig.RemoteConfigFetch
import com.galneria.data.retrofit.HttpProvider
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class SearchRepository(
    private val remoteConfigFetch: RemoteConfigFetch
) {

    /**
     * addQueryParameter encodes values, so the query "a b" is sent as q=a%20b followed by
     * _app=true. A base without an http or https scheme makes toHttpUrlOrNull return null, which
     * throws here.
     */
    fun buildSearchUrl(base: String, query: String): String {
        val httpUrl = base.toHttpUrlOrNull()
            ?: throw IllegalArgumentException("BUSQUEDA base URL inválida: $base")

        return httpUrl.newBuilder()
            .addQueryParameter("q", query)
            .addQueryParameter("_app", "true")
            .build()
            .toString()
    }


    fun search(
        query: String,
        onSuccess: (IndexNota) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Missing config reaches onError.
        val rc = remoteConfigFetch.remoteConfigData.value
            ?: return run {
                Log.i("TAG", "cae en error : " + onError)
                onError(IllegalStateException("RemoteConfig todavía no está listo"))
            }

        // A missing searchURL, or an invalid one, also reaches onError.
        val base = rc.searchURL
            ?: return onError(IllegalStateException("BUSQUEDA_URL no configurada en RemoteConfigData"))

        // aquí construyes: base + q + _app=true
        val finalUrl = try {
            buildSearchUrl(base, query)
        } catch (e: IllegalArgumentException) {
            // This return leaves search itself, not just the try, so no request is sent for a bad
            // base.
            return onError(e)
        }

        Log.i("TAG", "finalUrl: "+finalUrl)

        // The network failure is replaced by a fixed RuntimeException, so onError never sees the
        // original cause.
        HttpProvider.fetchUrlRemoteDataSource<IndexNota>(
            url = finalUrl,
            onComplete = onSuccess,
            onError = { onError(RuntimeException("Error de red en la búsqueda")) }
        )
    }
}
