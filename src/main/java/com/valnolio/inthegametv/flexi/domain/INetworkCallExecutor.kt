/*
 * Fetches a URL's Last-Modified header with a HEAD request on the IO dispatcher, turning every
 * failure into null.
 */
package com.valnolio.inthegametv.flexi.domain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

interface INetworkCallExecutor {
    /** Sends a HEAD request to [url]; its Last-Modified header, or null when missing or failed. */
    suspend fun executeHeadAndGetLastModified(url: String): String?
}

class NetworkCallExecutor(private val client: OkHttpClient = OkHttpClient()) : INetworkCallExecutor {

    override suspend fun executeHeadAndGetLastModified(url: String): String? = withContext(Dispatchers.IO) {
        try {
            // use closes the response. A non-2xx reply gives null, and so does a 2xx reply without
            // the header.
            client.newCall(Request.Builder().url(url).head().build()).execute().use { response ->
                if (response.isSuccessful) response.header("Last-Modified") else null
            }
        } catch (e: IOException) {
            // A network failure or timeout.
            null
        } catch (e: IllegalArgumentException) {
            // Thrown by Request.Builder for a URL it cannot parse.
            null
        }
    }
}
