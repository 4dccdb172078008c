/*
 * Resumes a coroutine suspended on a Retrofit user-details request. A 2xx reply with a body
 * returns the parsed UserDetailsRemote. An empty success, a non-2xx status or a transport failure
 * resumes with an exception instead of a null result.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.data.UserDetailsRemote
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("UNCHECKED_CAST")
class GetUserCallback(private val continuation: Continuation<UserDetailsRemote?>) :
    Callback<UserDetailsRemote?> {

    override fun onResponse(
        call: Call<UserDetailsRemote?>,
        response: Response<UserDetailsRemote?>,
    ) {

        if (response.isSuccessful) {
            response.body()?.let {
                // The non-null body is passed through as is, without validation.
                continuation.resume(it)
            } ?: run {
                continuation.resumeWithException(NullPointerException("Response body is null!"))
            }
        } else {

            // A 404, for example, surfaces as Exception("404"), and the error body content is
            // lost.
            val exception = Exception("${response.code()}")

            continuation.resumeWithException(exception)
        }
    }

    override fun onFailure(call: Call<UserDetailsRemote?>, t: Throwable) {
        continuation.resumeWithException(t)
    }
}
