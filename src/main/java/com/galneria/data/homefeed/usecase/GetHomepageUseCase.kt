package com.galneria.data.homefeed.usecase

import com.galneria.data.homefeed.model.CacheStrategy
import com.galneria.data.homefeed.model.HomeFeedModel
import com.galneria.data.homefeed.model.NetworkResult
import com.galneria.data.homefeed.repository.HomeFeedRepository
import kotlinx.coroutines.flow.Flow

/**
 * Use case for getting homepage data
 * Handles the business logic for retrieving home feed
 */
class GetHomepageUseCase(
    private val repository: HomeFeedRepository
) {
    /**
     * Uses the same default strategy as GetDynamicContentUseCase; emissions come straight from the
     * repository Flow.
     */
    operator fun invoke(strategy: CacheStrategy = CacheStrategy.CACHE_THEN_NETWORK): Flow<NetworkResult<HomeFeedModel>> {
        return repository.getHomepage(strategy)
    }
}
