package com.galneria.data.homefeed.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Represents a single cached HTTP response for the HomeFeed feature,
 * stored as full JSON keyed by its URL.
 */
@Entity(tableName = "homefeed_cache")
data class CacheEntity(
    @PrimaryKey val url: String,
    val jsonResponse: String,
    val cachedAt: Long,
)
