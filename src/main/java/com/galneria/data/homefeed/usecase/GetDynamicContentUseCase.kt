/*
 * Fetches the home-feed model for a given URL as a flow of network results by passing the call
 * straight to the repository.
 */
package com.galneria.data.homefeed.usecase

import com.galneria.data.homefeed.model.CacheStrategy
import com.galneria.data.homefeed.model.HomeFeedModel
import com.galneria.data.homefeed.model.NetworkResult
import com.galneria.data.homefeed.repository.HomeFeedRepository
import kotlinx.coroutines.flow.Flow

/**
 * Use case for getting dynamic content by URL
 */
class GetDynamicContentUseCase(
    private val repository: HomeFeedRepository
) {
    /**
     * Uses cache-then-network when the caller gives no strategy.
     */
    operator fun invoke(
        url: String,
        strategy: CacheStrategy = CacheStrategy.CACHE_THEN_NETWORK
    ): Flow<NetworkResult<HomeFeedModel>> {
        return repository.getDynamicContent(url, strategy)
    }
}
