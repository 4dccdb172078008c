/*
 * Completes a suspended update call from Retrofit's callback. A success resumes with the parsed
 * body, declared as Unit, and any failure resumes with an exception.
 */
package com.valnolio.inthegametv.data.source

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("UNCHECKED_CAST")
class UpdateCallback(private val continuation: Continuation<Unit?>) :
    Callback<Unit?> {

    override fun onResponse(call: Call<Unit?>, response: Response<Unit?>) {
        if (response.isSuccessful) {
            response.body()?.let {
                // The Unit value carries no data; resuming only tells the caller the call
                // succeeded.
                continuation.resume(it)
            } ?: run {
                // Reached when a successful status comes with no parsed body, such as a 204 reply.
                continuation.resumeWithException(NullPointerException("Response body is null!"))
            }
        } else {

            // A status like 400 becomes Exception("400").
            val exception = Exception("${response.code()}")

            continuation.resumeWithException(exception)
        }
    }

    override fun onFailure(call: Call<Unit?>, t: Throwable) {
        continuation.resumeWithException(t)
    }
}
