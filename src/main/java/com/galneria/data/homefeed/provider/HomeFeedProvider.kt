/*
 * Builds the home feed stack once per process. The base URL from resources feeds both the Retrofit
 * client and the repository's homepage URL. The repository combines a remote source over the API
 * with a local source over the database. All six use cases share that single repository.
 * getInstance keeps the one instance and builds it from the application context.
 */
package com.galneria.data.homefeed.provider

import android.content.Context
import com.galneria.data.R
import com.galneria.data.homefeed.api.HomeFeedApiService
import com.galneria.data.homefeed.datasource.HomeFeedLocalDataSource
import com.galneria.data.homefeed.datasource.HomeFeedRemoteDataSource
import com.galneria.data.homefeed.db.HomeFeedDatabase
import com.galneria.data.homefeed.repository.HomeFeedRepository
import com.galneria.data.homefeed.usecase.GetDynamicContentUseCase
import com.galneria.data.homefeed.usecase.GetHomepageUseCase
import com.galneria.data.homefeed.usecase.GetScreenUrlsUseCase
import com.galneria.data.homefeed.usecase.ManageCacheUseCase
import com.galneria.data.homefeed.usecase.PreloadContentUseCase
import com.galneria.data.homefeed.usecase.RefreshHomepageUseCase
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Wires the HomeFeed data layer: OkHttp and Retrofit (kotlinx converter) on the base URL set in
 * R.string.homefeed_base_url, the remote and Room-backed local data sources, the repository and
 * its use cases. Obtain the singleton via [getInstance].
 */
class HomeFeedProvider private constructor(context: Context) {

    private val baseUrl = context.getString(R.string.homefeed_base_url)

    /**
     * Connecting and reading use the same timeout, taken from the API interface's constant.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(HomeFeedApiService.TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(HomeFeedApiService.TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()

    /**
     * Unknown JSON keys are skipped. With coerceInputValues, a null or unknown enum value for a
     * non-nullable property that has a default takes that default instead of failing the parse.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    private val apiService: HomeFeedApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(HomeFeedApiService::class.java)

    /**
     * homepageUrl is built by plain string concatenation of the base URL and HOMEPAGE_PATH.
     */
    val repository = HomeFeedRepository(
        remoteDataSource = HomeFeedRemoteDataSource(apiService),
        localDataSource = HomeFeedLocalDataSource(HomeFeedDatabase.getInstance(context)),
        homepageUrl = baseUrl + HomeFeedApiService.HOMEPAGE_PATH,
    )

    val getHomepageUseCase = GetHomepageUseCase(repository)
    val getDynamicContentUseCase = GetDynamicContentUseCase(repository)
    val getScreenUrlsUseCase = GetScreenUrlsUseCase(repository)
    val preloadContentUseCase = PreloadContentUseCase(repository)
    val manageCacheUseCase = ManageCacheUseCase(repository)
    val refreshHomepageUseCase = RefreshHomepageUseCase(repository)

    companion object {
        @Volatile
        private var INSTANCE: HomeFeedProvider? = null

        // This is double-checked locking. The volatile read skips the lock once the instance
        // exists, and the second check inside the lock stops two threads from both constructing
        // one. Using applicationContext keeps the singleton from holding on to an activity.
        fun getInstance(context: Context): HomeFeedProvider =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: HomeFeedProvider(context.applicationContext).also { INSTANCE = it }
            }
    }
}
