/*
 * Delivers the result of a Retrofit geo lookup to a suspended coroutine. The parsed GeoResponse
 * becomes the result, and any other outcome resumes the continuation with an exception.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.data.model.GeoResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("UNCHECKED_CAST")
class GetGeoCallback(private val continuation: Continuation<GeoResponse?>) :
    Callback<GeoResponse?> {

    override fun onResponse(
        call: Call<GeoResponse?>,
        response: Response<GeoResponse?>,
    ) {

        if (response.isSuccessful) {
            response.body()?.let {
                // The continuation must be resumed only once; a second resume on the same
                // continuation throws.
                continuation.resume(it)
            } ?: run {
                continuation.resumeWithException(NullPointerException("Response body is null!"))
            }
        } else {

            // A 503 reply, for example, yields Exception("503"); the error body is never read.
            val exception = Exception("${response.code()}")

            continuation.resumeWithException(exception)
        }
    }

    override fun onFailure(call: Call<GeoResponse?>, t: Throwable) {
        // Reached when no HTTP response arrived at all, for example on a timeout or a failed
        // connection.
        continuation.resumeWithException(t)
    }
}
