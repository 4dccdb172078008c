/*
 * Serves the home feed as flows of NetworkResult that merge a local cache with remote fetches.
 * getHomepage and getDynamicContent both run networkBoundFlow, which relays each non-null cached
 * value for a URL, optionally fetches, and saves successes to the cache so the cache observer
 * re-emits them. Fresh network data therefore reaches collectors only through the cache. Other
 * members refresh the homepage, preload tab screens concurrently, and invalidate or clean cache
 * entries.
 */
package com.galneria.data.homefeed.repository

import com.galneria.data.homefeed.api.HomeFeedApiService
import com.galneria.data.homefeed.api.HomeResponseDto
import com.galneria.data.homefeed.datasource.HomeFeedLocalDataSource
import com.galneria.data.homefeed.datasource.HomeFeedRemoteDataSource
import com.galneria.data.homefeed.model.CacheStrategy
import com.galneria.data.homefeed.model.HomeFeedModel
import com.galneria.data.homefeed.model.NetworkResult
import com.galneria.data.homefeed.model.ViewType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

class HomeFeedRepository(
    private val remoteDataSource: HomeFeedRemoteDataSource,
    private val localDataSource: HomeFeedLocalDataSource,
    // The cache key of the homepage: the URL that remoteDataSource.getHomepage() requests
    private val homepageUrl: String = HomeFeedApiService.BASE_URL + HomeFeedApiService.HOMEPAGE_PATH
) {

    // API pública
    fun getHomepage(strategy: CacheStrategy = CacheStrategy.CACHE_THEN_NETWORK): Flow<NetworkResult<HomeFeedModel>> =
        networkBoundFlow(url = homepageUrl, strategy = strategy) { remoteDataSource.getHomepage() }

    fun getDynamicContent(url: String, strategy: CacheStrategy = CacheStrategy.CACHE_THEN_NETWORK): Flow<NetworkResult<HomeFeedModel>> =
        networkBoundFlow(url = url, strategy = strategy) { remoteDataSource.getDynamicContent(url) }

    /**
     * A successful fetch is saved, then read back, so the caller gets the cached HomeFeedModel
     * rather than the raw response DTO.
     */
    suspend fun refreshHomepage(): NetworkResult<HomeFeedModel> {
        when (val result = remoteDataSource.getHomepage()) {
            is NetworkResult.Success -> localDataSource.save(homepageUrl, result.data)
            is NetworkResult.Error -> return result
            is NetworkResult.Loading -> return NetworkResult.Error(-1, "Unexpected loading state")
        }
        // A null read after a successful save becomes an Error with code -1.
        val saved = localDataSource.get(homepageUrl)
        return if (saved != null) NetworkResult.Success(saved)
        else NetworkResult.Error(-1, "Failed to read after refresh")
    }

    /**
     * Duplicates are kept: TABS modules with screens "a", "" and "a" yield ["a", "a"].
     */
    suspend fun getScreenUrls(homeData: HomeFeedModel): List<String> =
        homeData.modules
            .filter { it.viewType == ViewType.TABS }
            .flatMap { it.screens }
            .map { it.url }
            .filter { it.isNotEmpty() }

    /**
     * Returns one Result per URL, in input order.
     */
    suspend fun preloadContent(urls: List<String>): List<Result<Unit>> =
        withContext(Dispatchers.IO) {
            supervisorScope {
                urls.map { url ->
                    async {
                        // Only exceptions become failures; a NetworkResult.Error is simply not
                        // saved and still counts as success.
                        runCatching {
                            val result = remoteDataSource.getDynamicContent(url)
                            if (result is NetworkResult.Success) {
                                localDataSource.save(url, result.data)
                            }
                        }
                    }
                }.awaitAll()
            }
        }

    suspend fun invalidateHomepageCache() = localDataSource.invalidate(homepageUrl)

    suspend fun cleanExpiredCache() = localDataSource.cleanExpired()

    // Internos
    private fun networkBoundFlow(
        url: String,
        strategy: CacheStrategy,
        fetch: suspend () -> NetworkResult<HomeResponseDto>
    ): Flow<NetworkResult<HomeFeedModel>> = channelFlow {
        // Every collector first gets Loading(true).
        send(NetworkResult.Loading(isLoading = true))

        // 1. Observar cache — se emite cada valor no nulo guardado
        launch {
            // Launched so cache emissions run concurrently with the fetch below; each later save
            // shows up here.
            localDataSource.observe(url).collect { cached ->
                if (cached != null) send(NetworkResult.Success(cached))
            }
        }

        // 2. Decidir si hay que ir a red
        val shouldFetch = when (strategy) {
            CacheStrategy.CACHE_ONLY        -> false
            CacheStrategy.NETWORK_ONLY      -> true
            // With CACHE_THEN_NETWORK, the network is used only when isExpired reports true for
            // this URL.
            CacheStrategy.CACHE_THEN_NETWORK -> localDataSource.isExpired(url)
        }

        if (shouldFetch) {
            when (val result = fetch()) {
                // El observador de cache de arriba emite los datos guardados
                is NetworkResult.Success -> localDataSource.save(url, result.data)

                // Solo emitimos error si el cache está vacío (sin datos que mostrar)
                is NetworkResult.Error -> if (localDataSource.get(url) == null) send(result)

                is NetworkResult.Loading -> Unit
            }
        }

        // Sent after the fetch step, whatever its outcome, including when no fetch ran.
        send(NetworkResult.Loading(isLoading = false))
    }
}
