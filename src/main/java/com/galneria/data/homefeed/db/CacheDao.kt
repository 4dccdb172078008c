/*
 * Reads and writes the homefeed_cache table, which holds one row per URL. upsert replaces any row
 * with the same url, and deleteExpired removes rows by their cachedAt value.
 */
package com.galneria.data.homefeed.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Data Access Object for the [CacheEntity] table.
 */
@Dao
interface CacheDao {

    /**
     * Blocking one-shot lookup that returns null when no row matches. observe runs the same query
     * as a Flow that emits again whenever the table changes.
     */
    @Query("SELECT * FROM homefeed_cache WHERE url = :url LIMIT 1")
    fun getSync(url: String): CacheEntity?

    @Query("SELECT * FROM homefeed_cache WHERE url = :url LIMIT 1")
    fun observe(url: String): Flow<CacheEntity?>

    @Query("SELECT cachedAt FROM homefeed_cache WHERE url = :url LIMIT 1")
    fun getCachedAt(url: String): Long?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(entity: CacheEntity)

    @Query("DELETE FROM homefeed_cache WHERE url = :url")
    fun delete(url: String)

    /**
     * Deletes all rows whose [CacheEntity.cachedAt] timestamp is older than [threshold].
     */
    @Query("DELETE FROM homefeed_cache WHERE cachedAt < :threshold")
    fun deleteExpired(threshold: Long)
}
