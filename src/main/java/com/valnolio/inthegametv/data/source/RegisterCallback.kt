/*
 * Completes a suspended registration call from Retrofit's callback. The created user details are
 * the result, and every failure path resumes with an exception, so a null result is never
 * delivered even though the continuation type allows one.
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
class RegisterCallback(private val continuation: Continuation<UserDetailsRemote?>) :
    Callback<UserDetailsRemote?> {

    override fun onResponse(
        call: Call<UserDetailsRemote?>,
        response: Response<UserDetailsRemote?>,
    ) {

        if (response.isSuccessful) {
            response.body()?.let {
                // Resumes with the parsed registration response as returned by the server.
                continuation.resume(it)
            } ?: run {
                continuation.resumeWithException(NullPointerException("Response body is null!"))
            }
        } else {

            // Only the status code survives; server validation messages in the error body are
            // discarded.
            val exception = Exception("${response.code()}")

            continuation.resumeWithException(exception)
        }
    }

    override fun onFailure(call: Call<UserDetailsRemote?>, t: Throwable) {
        continuation.resumeWithException(t)
    }
}
