package com.galneria.data.vivofeed

import android.util.Log
import com.galneria.data.retrofit.RetrofitInstance

object VivoFeedProvider {

    private const val TAG = "VivoFeedProvider"
    const val VIVO_FEED_URL = "https://media-bucket.example/program_schedule/colmena/appdeportes2020/vivoFeedUAT.json"

    // url is the feed's address; tests point it at the backend stand-in
    fun fetchVivoFeed(callback: VivoFeedCallback, url: String = VIVO_FEED_URL) {
        Log.d(TAG, "Fetching vivo feed from: $url")
        // The same callback serves as both success and failure receiver, so onError can come from
        // either a bad body or a network failure.
        RetrofitInstance.apiService.fetchUrlRemoteDataSource(url).enqueue(
            FetchVivoFeedCallback(
                callback,
                callback
            )
        )
    }

    // Collects every content item across all feed sections that is currently live
    internal fun extractLiveContentItems(response: VivoFeedResponse): List<VivoContentItem> {
        val liveItems = mutableListOf<VivoContentItem>()
        // A null list at either level adds nothing, so a feed with no sections or no live items
        // yields an empty list, not an error.
        response.data?.forEach { feedItem ->
            feedItem.data?.forEach { contentItem ->
                if (contentItem.isLiveContent) {
                    liveItems.add(contentItem)
                }
            }
        }
        return liveItems
    }

    interface VivoFeedCallback {
        fun onSuccess(items: List<VivoContentItem>)
        fun onError(error: String)
    }
}
