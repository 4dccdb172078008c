package com.galneria.data.homefeed.datasource

import com.galneria.data.homefeed.api.HomeResponseDto
import com.galneria.data.homefeed.db.CacheEntity
import com.galneria.data.homefeed.db.HomeFeedDatabase
import com.galneria.data.homefeed.mapper.HomeFeedMapper
import com.galneria.data.homefeed.model.HomeFeedModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Local data source backed by the cache database.
 * Implements Stale-While-Revalidate: returns cached data instantly,
 * even if expired, so the UI never shows a blank screen.
 *
 * TTL per URL type:
 * - homepage-rawjson: 5 min
 * - s3.amazonaws.com: 2 min
 * - everything else: 15 min
 */
class HomeFeedLocalDataSource(private val database: HomeFeedDatabase) {

    private val dao = database.cacheDao()
    /**
     * ignoreUnknownKeys lets rows with extra fields still decode; coerceInputValues replaces nulls
     * for non-null fields and unknown enum values with defaults.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    /**
     * Observes cached data for a URL.
     * Emits cached data immediately (even if expired — SWR).
     * Emits null if no cache exists or it can't be parsed.
     */
    fun observe(url: String): Flow<HomeFeedModel?> {
        return dao.observe(url).map { entity ->
            entity?.let {
                // A decode or mapping failure yields null for that emission instead of ending the
                // flow.
                runCatching {
                    json.decodeFromString<HomeResponseDto>((it.jsonResponse)).let(HomeFeedMapper::toDomain)
                }.getOrNull()
            }
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Gets cached data once (not Flow).
     */
    suspend fun get(url: String): HomeFeedModel? {
        return withContext(Dispatchers.IO) {
            dao.getSync(url)?.let {
                // A decode or mapping failure returns null, the same as a missing row.
                runCatching {
                    json.decodeFromString<HomeResponseDto>(it.jsonResponse).let(HomeFeedMapper::toDomain)
                }.getOrNull()
            }
        }
    }

    /**
     * Saves a response to cache.
     */
    suspend fun save(url: String, dto: HomeResponseDto) {
        withContext(Dispatchers.IO) {
            val jsonStr = json.encodeToString(dto)
            // Writing a new cachedAt restarts the TTL for this URL.
            dao.upsert(
                CacheEntity(
                    url = url,
                    jsonResponse = jsonStr,
                    cachedAt = System.currentTimeMillis()
                )
            )
        }
    }

    /**
     * Checks if a URL's cache is expired based on its TTL.
     */
    suspend fun isExpired(url: String): Boolean {
        return withContext(Dispatchers.IO) {
            // A URL with no row counts as expired.
            val cachedAt = dao.getCachedAt(url) ?: return@withContext true
            val ttl = determineTtl(url)
            // Strictly greater, so an entry is still fresh at exactly cachedAt + ttl. For example,
            // cachedAt 1,000,000 with the 5 min TTL expires after 1,300,000.
            System.currentTimeMillis() > cachedAt + ttl
        }
    }

    /**
     * Invalidates a specific URL cache.
     */
    suspend fun invalidate(url: String) {
        withContext(Dispatchers.IO) { dao.delete(url) }
    }

    /**
     * Deletes entries cached more than the longest TTL ago.
     */
    suspend fun cleanExpired() {
        withContext(Dispatchers.IO) {
            val now = System.currentTimeMillis()
            // Uses the longest TTL for every URL, so only entries cached over 15 min ago are deleted,
            // whatever TTL determineTtl would give them.
            dao.deleteExpired(now - SCREEN_TTL_MS)
        }
    }

    /**
     * Determines the TTL for a given URL type.
     */
    private fun determineTtl(url: String): Long {
        return when {
            // Order matters: a URL containing both markers gets the homepage TTL.
            url.contains("homepage-rawjson") -> HOMEPAGE_TTL_MS
            url.contains("s3.amazonaws.com") -> S3_TTL_MS
            else -> SCREEN_TTL_MS
        }
    }

    companion object {
        private const val S3_TTL_MS = 2L * 60L * 1000L           // 2 min
        private const val HOMEPAGE_TTL_MS = 5L * 60L * 1000L     // 5 min
        private const val SCREEN_TTL_MS = 15L * 60L * 1000L       // 15 min
    }
}
