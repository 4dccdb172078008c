package com.galneria.data.homefeed.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Room database for the HomeFeed data layer.
 *
 * Obtain the singleton instance via [getInstance].
 */
@Database(
    entities = [CacheEntity::class],
    version = 1,
    exportSchema = false,
)
abstract class HomeFeedDatabase : RoomDatabase() {

    abstract fun cacheDao(): CacheDao

    companion object {
        /**
         * Volatile makes the instance written inside the lock visible to the unlocked first check.
         */
        @Volatile
        private var INSTANCE: HomeFeedDatabase? = null

        /**
         * Returns the singleton [HomeFeedDatabase] instance, creating it on first call.
         */
        fun getInstance(context: Context): HomeFeedDatabase =
            INSTANCE ?: synchronized(this) {
                // Checked again under the lock so two racing first callers build only one
                // database. Destructive fallback drops the cached rows on a schema version change
                // without a migration.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    HomeFeedDatabase::class.java,
                    "homefeed.db",
                ).fallbackToDestructiveMigration().build().also { INSTANCE = it }
            }
    }
}
