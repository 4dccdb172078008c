/*
 * Screens live watch-count events. An event whose minute total is zero, negative or not a number
 * is dropped, while a total that does not fit the configured bucket size only draws a warning. All
 * other events pass unchanged.
 */
package com.lannolor.azteca.analytics.core.middleware

import android.util.Log
import com.lannolor.azteca.analytics.core.AnalyticsLocator
import com.lannolor.azteca.analytics.core.model.base.Event
import com.lannolor.azteca.analytics.core.model.events.video.LiveWatchCountEvent

class LiveWatchCountPolicy : Middleware {
    override fun handle(e: Event): Event? {
        if (e is LiveWatchCountEvent) {
            // Total elapsed minutes
            val totalMin = e.minutesWatched.toIntOrNull() ?: 0

            // Require positive total minutes
            if (totalMin <= 0) {
                Log.d(TAG, "LiveWatchCountPolicy: DROP event with non-positive minutes=$totalMin session=${e.sessionId} vid=${e.videoId}")
                return null
            }

            // Warn if total minutes are not multiples of the configured bucket size
            val bucketSize = AnalyticsLocator.liveBucketMinutes
            // With 25 minutes and a bucket size of 10 the event warns, passes and logs bucket 2.
            // With a size of zero or less no warning can fire and the logged bucket is 1.
            if (bucketSize > 0 && (totalMin % bucketSize != 0)) {
                Log.w(TAG, "LiveWatchCountPolicy: ⚠ unexpected minutes=$totalMin not multiple of bucketSize=$bucketSize session=${e.sessionId} vid=${e.videoId}")
            }

            Log.d(TAG, "LiveWatchCountPolicy: ✓ pass bucket=${if (bucketSize > 0) totalMin / bucketSize else 1} (totalMinutes=$totalMin) bucketSize=$bucketSize session=${e.sessionId} vid=${e.videoId}")
        }
        return e
    }
}
