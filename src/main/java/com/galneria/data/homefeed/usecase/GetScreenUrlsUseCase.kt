/*
 * In a suspending call, asks the repository for the screen URLs that belong to already loaded
 * home-feed data.
 */
package com.galneria.data.homefeed.usecase

import com.galneria.data.homefeed.model.HomeFeedModel
import com.galneria.data.homefeed.repository.HomeFeedRepository

/**
 * Use case for getting screen URLs
 */
class GetScreenUrlsUseCase(
    private val repository: HomeFeedRepository
) {
    suspend operator fun invoke(homeData: HomeFeedModel): List<String> {
        return repository.getScreenUrls(homeData)
    }
}
