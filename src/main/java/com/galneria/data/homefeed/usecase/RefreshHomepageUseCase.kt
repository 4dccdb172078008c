/*
 * Triggers a homepage refresh through the repository and suspends until one network result comes
 * back, unlike the flow-returning homepage and dynamic-content calls.
 */
package com.galneria.data.homefeed.usecase

import com.galneria.data.homefeed.model.HomeFeedModel
import com.galneria.data.homefeed.model.NetworkResult
import com.galneria.data.homefeed.repository.HomeFeedRepository

/**
 * Use case for refreshing homepage data
 */
class RefreshHomepageUseCase(
    private val repository: HomeFeedRepository
) {
    suspend operator fun invoke(): NetworkResult<HomeFeedModel> {
        return repository.refreshHomepage()
    }
}
