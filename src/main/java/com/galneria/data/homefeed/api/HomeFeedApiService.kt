/*
 * Retrofit calls fetch the home feed from the fixed path or a given URL; Response lets callers
 * check HTTP status before reading the body.
 */
package com.galneria.data.homefeed.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface HomeFeedApiService {

    @GET(HOMEPAGE_PATH)
    suspend fun getHomepage(): Response<HomeResponseDto>

    /**
     * An absolute url replaces BASE_URL; a relative one resolves against it.
     */
    @GET
    suspend fun getDynamicContent(@Url url: String): Response<HomeResponseDto>

    companion object {
        const val BASE_URL = "https://www.broadcaster.example/"
        const val HOMEPAGE_PATH = "sportsfeed/app/index/homepage-rawjson"
        const val TIMEOUT_SECONDS = 30L
    }
}
