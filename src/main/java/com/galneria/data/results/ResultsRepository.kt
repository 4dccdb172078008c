/*
 * Loads results-screen data (top tabs, main sections, calendar and section detail) from URLs,
 * taking the entry URL from remote config. Each suspend loader runs on the IO dispatcher and
 * returns a Result. Except for section detail, each suspend loader first checks a URL-keyed cache
 * and stores the mapped value only on success. The callback loaders fetch and map the same
 * response types but bypass the cache, and they report null payloads and network failures through
 * onError. The cache lives in the companion object, so every repository instance shares it.
 */
package com.galneria.data.results

import com.galneria.data.remoteConfig.RemoteConfigFetch
import com.galneria.data.retrofit.HttpProvider
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ResultsRepository(private val remoteConfigFetch: RemoteConfigFetch) {

    /**
     * Fails with IllegalStateException both when config has not arrived yet and when the selector
     * URL is null or blank, so a success always carries a non-blank URL.
     */
    fun getSelectorUrlResult(): Result<String> {
        val config = remoteConfigFetch.remoteConfigData.value
            ?: return Result.failure(IllegalStateException("RemoteConfig todavía no está listo"))
        val url = config.resultsSelectorURL?.takeIf { it.isNotBlank() }
            ?: return Result.failure(IllegalStateException("RESULTADOS_SELECTOR_URL no configurada"))
        return Result.success(url)
    }

    suspend fun getTopTabsSuspend(url: String): Result<List<ResultsTopChipUi>> = withContext(Dispatchers.IO) {
        // A cache hit returns straight out of withContext and makes no request; a cached empty
        // list still counts as a hit.
        cached<List<ResultsTopChipUi>>(url)?.let { return@withContext Result.success(it) }
        // Failures pass through map unchanged and are never cached, so the next call for the same
        // URL tries the network again.
        HttpProvider.suspendFetch(url, ResultsTabsResponse::class.java).map { payload ->
            ResultsMapper.mapTopTabs(payload)
        }.also { result ->
            result.onSuccess { putCached(url, it) }
        }
    }

    suspend fun getMainResultsSuspend(url: String): Result<List<ResultSectionUi>> = withContext(Dispatchers.IO) {
        cached<List<ResultSectionUi>>(url)?.let { return@withContext Result.success(it) }
        HttpProvider.suspendFetch(url, ResultsMainResponse::class.java).map { payload ->
            ResultsMapper.mapMain(payload)
        }.also { result ->
            result.onSuccess { putCached(url, it) }
        }
    }

    suspend fun getCalendarResultsSuspend(
        url: String,
    ): Result<Triple<String, List<ResultsCalendarDateUi>, List<ResultSectionUi>>> = withContext(Dispatchers.IO) {
        cached<Triple<String, List<ResultsCalendarDateUi>, List<ResultSectionUi>>>(url)?.let {
            return@withContext Result.success(it)
        }
        // The title falls back to an empty string when absent, and the whole triple is cached as
        // one value under the URL.
        HttpProvider.suspendFetch(url, ResultsCalendarResponse::class.java).map { payload ->
            Triple(
                payload.title.orEmpty(),
                ResultsMapper.mapCalendarDates(payload),
                ResultsMapper.mapCalendarSections(payload),
            )
        }.also { result ->
            result.onSuccess { putCached(url, it) }
        }
    }

    /**
     * Always fetches, because detail responses are neither read from nor written to the cache.
     */
    suspend fun getSectionDetailSuspend(url: String): Result<ResultSectionUi> = withContext(Dispatchers.IO) {
        HttpProvider.suspendFetch(url, ResultSectionDetailResponse::class.java).map { payload ->
            ResultsMapper.mapDetail(payload)
        }
    }

    /**
     * Runs synchronously and invokes exactly one of the two callbacks, applying the same checks as
     * getSelectorUrlResult.
     */
    fun getSelectorUrl(
        onComplete: (String) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        val config = remoteConfigFetch.remoteConfigData.value
        if (config == null) {
            onError(IllegalStateException("RemoteConfig todavía no está listo"))
            return
        }
        val url = config.resultsSelectorURL?.takeIf { it.isNotBlank() }
        if (url == null) {
            onError(IllegalStateException("RESULTADOS_SELECTOR_URL no configurada"))
            return
        }
        onComplete(url)
    }

    fun getTopTabs(
        url: String,
        onComplete: (List<ResultsTopChipUi>) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        // A null payload is reported as a failure, and any network error is replaced by a
        // RuntimeException with a fixed message, so the caller never sees the original cause.
        HttpProvider.fetchUrlRemoteDataSource<ResultsTabsResponse>(
            url = url,
            onComplete = { payload ->
                if (payload != null) {
                    onComplete(ResultsMapper.mapTopTabs(payload))
                } else {
                    onError(IllegalStateException("Respuesta vacía en selector de resultados"))
                }
            },
            onError = { onError(RuntimeException("Error de red cargando selector de resultados")) },
        )
    }

    fun getMainResults(
        url: String,
        onComplete: (List<ResultSectionUi>) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        HttpProvider.fetchUrlRemoteDataSource<ResultsMainResponse>(
            url = url,
            onComplete = { payload ->
                if (payload != null) {
                    onComplete(ResultsMapper.mapMain(payload))
                } else {
                    onError(IllegalStateException("Respuesta vacía en resultados"))
                }
            },
            onError = { onError(RuntimeException("Error de red cargando resultados")) },
        )
    }

    fun getCalendarResults(
        url: String,
        onComplete: (String, List<ResultsCalendarDateUi>, List<ResultSectionUi>) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        HttpProvider.fetchUrlRemoteDataSource<ResultsCalendarResponse>(
            url = url,
            onComplete = { payload ->
                if (payload != null) {
                    onComplete(
                        payload.title.orEmpty(),
                        ResultsMapper.mapCalendarDates(payload),
                        ResultsMapper.mapCalendarSections(payload),
                    )
                } else {
                    onError(IllegalStateException("Respuesta vacía en calendario"))
                }
            },
            onError = { onError(RuntimeException("Error de red cargando calendario")) },
        )
    }

    fun getSectionDetail(
        url: String,
        onComplete: (ResultSectionUi) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        HttpProvider.fetchUrlRemoteDataSource<ResultSectionDetailResponse>(
            url = url,
            onComplete = { payload ->
                if (payload != null) {
                    onComplete(ResultsMapper.mapDetail(payload))
                } else {
                    onError(IllegalStateException("Respuesta vacía en ver más"))
                }
            },
            onError = { onError(RuntimeException("Error de red cargando ver más")) },
        )
    }

    companion object {
        /**
         * data is typed Any because one map holds tab lists, section lists and calendar triples;
         * expiresAt is an absolute deadline in epoch milliseconds.
         */
        data class CacheEntry(val data: Any, val expiresAt: Long)

        // Mapped responses keyed by URL, kept for TTL_MS.
        private val cache = ConcurrentHashMap<String, CacheEntry>()
        /**
         * 5 × 60 × 1000 = 300,000 ms.
         */
        private const val TTL_MS = 5 * 60 * 1000L // 5 min

        /**
         * After removal, the next suspend load of that URL goes to the network.
         */
        fun invalidateCache(url: String) {
            cache.remove(url)
        }

        fun clearCache() {
            cache.clear()
        }

        @Suppress("UNCHECKED_CAST")
        internal fun <T> cached(key: String): T? {
            val entry = cache[key] ?: return null
            // The comparison is strict. An entry stored at 1,000,000 ms expires at 1,300,000 and
            // is still served at exactly that time, but a read at 1,300,001 removes it. Expired
            // entries leave the map only when read or invalidated.
            if (System.currentTimeMillis() > entry.expiresAt) {
                cache.remove(key)
                return null
            }
            return entry.data as? T
        }

        internal fun <T> putCached(key: String, data: T) {
            // Overwrites any existing entry for the key and restarts its lifetime from the current
            // time.
            cache[key] = CacheEntry(data as Any, System.currentTimeMillis() + TTL_MS)
        }
    }
}
