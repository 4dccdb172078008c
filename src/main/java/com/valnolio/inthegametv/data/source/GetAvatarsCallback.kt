/*
 * Bridges a Retrofit avatar-list request to a suspended coroutine. A 2xx reply with a body resumes
 * with the list itself. A 2xx reply with a null body, an HTTP error or a transport failure resumes
 * with an exception, so the caller's await throws.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.data.AvatarResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("UNCHECKED_CAST")
class GetAvatarsCallback(private val continuation: Continuation<List<AvatarResponse>?>) :
    Callback<List<AvatarResponse>?> {

    override fun onResponse(
        call: Call<List<AvatarResponse>?>,
        response: Response<List<AvatarResponse>?>,
    ) {

        if (response.isSuccessful) {
            response.body()?.let {
                continuation.resume(it)
            } ?: run {
                // Covers a successful status with no parsed body, such as an empty 204 reply.
                continuation.resumeWithException(NullPointerException("Response body is null!"))
            }
        } else {

            // The message holds only the numeric status, so callers must parse it to tell a 401
            // from a 500.
            val exception = Exception("${response.code()}")

            continuation.resumeWithException(exception)
        }
    }

    override fun onFailure(call: Call<List<AvatarResponse>?>, t: Throwable) {
        // Network and converter errors are rethrown unchanged at the suspension point.
        continuation.resumeWithException(t)
    }
}
