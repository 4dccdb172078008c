/*
 * Passes a list of URLs to the repository for preloading, suspends until it finishes, and returns
 * the repository's list of results unchanged.
 */
package com.galneria.data.homefeed.usecase

import com.galneria.data.homefeed.repository.HomeFeedRepository

/**
 * Use case for preloading dynamic content
 */
class PreloadContentUseCase(
    private val repository: HomeFeedRepository
) {
    suspend operator fun invoke(urls: List<String>): List<Result<Unit>> {
        return repository.preloadContent(urls)
    }
}
