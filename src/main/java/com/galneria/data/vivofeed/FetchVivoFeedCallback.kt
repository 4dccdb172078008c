/*
 * Turns the result of the vivo feed request into a call on one of two VivoFeedCallback handlers. A
 * received body is parsed with the shared Gson into VivoFeedResponse. The live items are then
 * picked out by VivoFeedProvider.extractLiveContentItems and passed to onSuccess. A null parse
 * goes to onError on the same callback, while transport failures go to failureCallback.
 */
package com.galneria.data.vivofeed

import android.util.Log
import com.galneria.data.retrofit.HttpProvider
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FetchVivoFeedCallback(
    private val callback: VivoFeedProvider.VivoFeedCallback,
    private val failureCallback: VivoFeedProvider.VivoFeedCallback
) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        Log.i(HttpProvider.TAG, "onComplete: ${response.body()}")
        // A null body, as on a non-2xx status, makes fromJson return null, so that case ends in
        // the else branch.
        val vivoFeedResponse = HttpProvider.gson.fromJson(response.body(), VivoFeedResponse::class.java)
        Log.i(HttpProvider.TAG, "onComplete: $vivoFeedResponse")
        if (vivoFeedResponse != null) {
            val liveItems = VivoFeedProvider.extractLiveContentItems(vivoFeedResponse)
            Log.d("VivoFeedProvider", "Fetched ${liveItems.size} live content items")
            callback.onSuccess(liveItems)
        } else {
            Log.e("VivoFeedProvider", "Response is null")
            callback.onError("Empty response")
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.e(HttpProvider.TAG, "onFailure: ${t.message}")
        Log.e("VivoFeedProvider", "Error fetching vivo feed")
        failureCallback.onError("Network error")
    }
}
