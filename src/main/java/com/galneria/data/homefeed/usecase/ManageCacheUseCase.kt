/*
 * Groups two suspending cache operations, each handed straight to the repository: one removes
 * expired entries and one invalidates the homepage cache.
 */
package com.galneria.data.homefeed.usecase

import com.galneria.data.homefeed.repository.HomeFeedRepository

/**
 * Use case for cache management operations
 */
class ManageCacheUseCase(
    private val repository: HomeFeedRepository
) {
    suspend fun cleanExpired() {
        repository.cleanExpiredCache()
    }

    suspend fun invalidateHomepage() {
        repository.invalidateHomepageCache()
    }
}
