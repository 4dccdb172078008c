/*
 * Turns a Retrofit callback for the cheers request into a resume of a suspended coroutine.
 * Retrofit calls either onResponse or onFailure once for each enqueued call, and every branch
 * below resumes the continuation exactly once, with either avatar categories or an exception.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.data.AvatarCategoryResponse
import com.valnolio.inthegametv.data.CheersResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("UNCHECKED_CAST")
class GetAvatarCheersCallback(private val continuation: Continuation<List<AvatarCategoryResponse>?>) :
    Callback<CheersResponse?> {

    override fun onResponse(
        call: Call<CheersResponse?>,
        response: Response<CheersResponse?>,
    ) {
        if (response.isSuccessful) {
            response.body()?.let {
                // Only the categories field of the parsed body goes back to the caller; the rest
                // of the response is dropped.
                continuation.resume(it.categories)
            } ?: run {
                continuation.resumeWithException(NullPointerException("Response body is null!"))
            }
        } else {
            // A non-2xx reply becomes a plain Exception whose message is just the status code,
            // such as "404".
            continuation.resumeWithException(Exception("${response.code()}"))
        }
    }

    override fun onFailure(call: Call<CheersResponse?>, t: Throwable) {
        continuation.resumeWithException(t)
    }
}
