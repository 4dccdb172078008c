/*
 * Runs the Retrofit calls of ApiService and CustomizeDataApiServicev2 asynchronously and returns
 * results either as a suspending Result or through callbacks. The URL fetchers get a raw
 * JsonObject that the shared Gson turns into the caller's class, while the customization calls
 * pass Retrofit's converted body straight through. Any completed HTTP exchange, whatever its
 * status, goes down the success path; only transport or conversion failures reach onError.
 */
package com.galneria.data.retrofit

import android.util.Log
import com.galneria.data.data.CustomizableContentData
import com.galneria.data.data.CustomizableContentGetResponse
import com.galneria.data.data.CustomizableContentPostBody
import com.galneria.data.data.CustomizableContentPostResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object HttpProvider {
    /**
     * Public so the inline function below can read it from callers' code.
     */
    val TAG = HttpProvider::class.java.simpleName
    /**
     * One Gson shared by both URL fetchers to map a JsonObject body onto the caller's class.
     */
    val gson = Gson()

    /**
     * Bridges the callback Call into a coroutine; every outcome other than a non-null parsed T
     * comes back as a failure Result, never as a thrown exception.
     */
    suspend fun <T> suspendFetch(url: String, type: Class<T>, apiService: ApiService = RetrofitInstance.apiService): Result<T> = suspendCancellableCoroutine { continuation ->
        val call = apiService.fetchUrlRemoteDataSource(url)
        // Cancelling the coroutine cancels the HTTP call too, so no request outlives its caller.
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(
                call: Call<JsonObject?>,
                response: Response<JsonObject?>
            ) {
                var r: T? = null
                // A body that does not fit type makes Gson throw; the exception is dropped and r
                // stays null, so it ends as the empty-response failure below.
                try {
                    r = gson.fromJson(response.body(), type)
                } catch (ex: Exception) { }

                // A non-2xx reply has a null body, Gson returns null for it, and the caller gets
                // an IllegalStateException naming the url.
                if (r != null) continuation.resume(Result.success(r))
                else continuation.resume(Result.failure(IllegalStateException("Empty response from $url")))

            }

            override fun onFailure(
                call: Call<JsonObject?>,
                throwable: Throwable
            ) { continuation.resume(Result.failure(throwable)) }
        })
    }

    /**
     * T must be reified so T::class.java is known inside the callback, and the lambdas are
     * crossinline because they run from that callback object, not from this call.
     */
    inline fun <reified T> fetchUrlRemoteDataSource(
        url: String,
        apiService: ApiService = RetrofitInstance.apiService,
        crossinline onComplete: (T) -> Unit,
        crossinline onError: () -> Unit
    ) {
        val call = apiService.fetchUrlRemoteDataSource(url)
        call.enqueue(object : Callback<JsonObject?>{
            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                Log.i(TAG, "onComplete: ${response.body()}")
                val data = gson.fromJson(response.body(), T::class.java)
                Log.i(TAG, "onComplete: ${data}")
                (onComplete)(data)
            }

            override fun onFailure(call: Call<JsonObject?>, throwable: Throwable) {
                Log.e(TAG, "onFailure: ${throwable.message}",)
                onError()
            }
        })
    }

    /**
     * channelId fills the channelKey path segment; a null body, as on an error status, is passed
     * to onComplete rather than onError.
     */
    fun fetchCustomizedPreferencesFromUser(
        apiService: CustomizeDataApiServicev2,
        im: String,
        channelId: String,
        apiKey: String,
        onComplete: (CustomizableContentGetResponse?) -> Unit, // CustomizableContentGetResponse
        onError: () -> Unit
    ) {
        apiService.getUserPreferences(im, channelId, apiKey)
            .enqueue(object : Callback<CustomizableContentGetResponse> {
                override fun onResponse(
                    call: Call<CustomizableContentGetResponse>,
                    res: Response<CustomizableContentGetResponse>
                ) {
                    (onComplete)(res.body())
                }

                override fun onFailure(call: Call<CustomizableContentGetResponse>, t: Throwable) {
                    (onError)()
                }

            })
    }

    /**
     * Loads the channel list; onComplete may get null when the reply carried no body.
     */
    fun fetchChannelForPreferencesV2(
        apiService: CustomizeDataApiServicev2,
        onComplete: (List<CustomizableContentData>?) -> Unit,
        onError: () -> Unit
    ) {
        apiService.getChannels()
            .enqueue(object : Callback<List<CustomizableContentData>> {
                override fun onResponse(
                    res: Call<List<CustomizableContentData>>,
                    response: Response<List<CustomizableContentData>>
                ) {
                    onComplete(response.body())
                }

                override fun onFailure(
                    res: Call<List<CustomizableContentData>>,
                    throwable: Throwable
                ) {
                    onError()
                }

            })
    }

    /**
     * Fetches one channel's catalog by its key; only transport or conversion failures are logged
     * before onError.
     */
    fun fetchCatalogForChannel(
        channelKey: String,
        apiService: CustomizeDataApiServicev2,
        onComplete: (CustomizableContentData?) -> Unit,
        onError: () -> Unit
    ) {
        apiService.getPreferences(channelKey)
            .enqueue(object : Callback<CustomizableContentData> {
                override fun onResponse(
                    call: Call<CustomizableContentData>,
                    res: Response<CustomizableContentData>
                ) {
                    onComplete(res.body())
                }

                override fun onFailure(call: Call<CustomizableContentData>, t: Throwable) {
                    Log.e(TAG, "onFailure: ${t.message}")
                    onError()
                }
            })
    }

    fun postCustomizedPreferencesV2(
        apiService: CustomizeDataApiServicev2,
        body: CustomizableContentPostBody,
        im: String,
        channelId: String,
        apiKey: String,

        onSuccess: (CustomizableContentPostResponse?) -> Unit,
        onError: () -> Unit
    ) {
        // The service takes im, channelId, apiKey, body in that order, not this function's
        // parameter order.
        apiService.postPreferences(im, channelId, apiKey, body)
            .enqueue(object: Callback<CustomizableContentPostResponse> {
                override fun onResponse(
                    call: Call<CustomizableContentPostResponse>,
                    res: Response<CustomizableContentPostResponse>
                ) {
                    // Logs success for every response, error statuses included, before handing on
                    // the possibly null body.
                    Log.i(TAG, "onResponse: Saved on server successfully")
                    (onSuccess)(res.body())
                }

                override fun onFailure(call: Call<CustomizableContentPostResponse>, t: Throwable) {
                    Log.e(TAG, "onFailure: ${t.message}" )
                    (onError)()
                }
            })
    }
}
