/*
 * Fetches JSON from a caller-supplied URL through the shared Retrofit service, maps it to
 * CustomContentData with Gson, and returns the result through a callback. A transport failure
 * returns null, and so does a response with no body.
 */
package com.galneria.auth.di

import android.util.Log
import com.galneria.auth.data.CustomContentData
import com.galneria.data.retrofit.HttpProvider
import com.galneria.data.retrofit.RetrofitInstance
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthRepository() {

    fun fetchCustomizeContent(url: String,onComplete: (CustomContentData?) -> Unit){
        val call = RetrofitInstance.apiService.fetchUrlRemoteDataSource(url)
        // The request is enqueued asynchronously, so this method returns at once and onComplete
        // runs later.
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                Log.i(HttpProvider.TAG, "onComplete: ${response.body()}")
                // Gson returns null for a null body, so non-success responses reach onComplete as
                // null.
                val responseJson: CustomContentData? = HttpProvider.gson.fromJson(response.body(), CustomContentData::class.java)
                Log.i(HttpProvider.TAG, "onComplete: $responseJson")
                onComplete(responseJson)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.e(HttpProvider.TAG, "onFailure: ${t.message}")
                onComplete(null)
            }

        })
    }

}
