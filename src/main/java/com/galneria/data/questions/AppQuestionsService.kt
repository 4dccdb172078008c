/*
 * Implements QuestionsService by turning an endpoint template and a user id into a concrete URL,
 * then sending it through ApiService with a fixed user agent. Retrofit's callback is bridged into
 * a suspend call. The coroutine resumes with the Gson-parsed QuestionsResponse, or with an
 * exception on an HTTP error, a parse error or a network failure. Cancelling the coroutine cancels
 * the pending Call.
 */
package com.galneria.data.questions

import android.net.Uri
import android.util.Log
import com.galneria.data.retrofit.ApiService
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.cyvirix.questions.core.QuestionsResponse
import com.cyvirix.questions.core.QuestionsService
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AppQuestionsService(
    private val apiService: ApiService
) : QuestionsService {

    /**
     * A single Gson instance is shared by every fetch on this service.
     */
    private val gson = Gson()

    /**
     * Suspends until the enqueued call reports back, so callers get either a parsed response or a
     * thrown exception.
     */
    override suspend fun fetchQuestions(
        endpointUrl: String,
        userIm: String,
        tipo: String?
    ): QuestionsResponse =
        suspendCancellableCoroutine { continuation ->
            // Substitute both supported user placeholders in the endpoint template
            val normalizedUrl = endpointUrl
                .replace("{IM}", Uri.encode(userIm))
                .replace("{[IM]}", Uri.encode(userIm))

            // Parsing happens after substitution, so a filled placeholder already counts as a
            // present query parameter.
            val parsed = Uri.parse(normalizedUrl)
            val hasUserIm = !parsed.getQueryParameter("user_im").isNullOrBlank()
            val hasTipo = !parsed.getQueryParameter("tipo").isNullOrBlank()

            // Only append query parameters the endpoint doesn't already carry
            val urlBuilder = parsed.buildUpon()
            if (!hasUserIm) {
                urlBuilder.appendQueryParameter("user_im", userIm)
            }
            // A null or blank tipo adds nothing, and an existing non-blank tipo is kept as is.
            if (!tipo.isNullOrBlank() && !hasTipo) {
                urlBuilder.appendQueryParameter("tipo", tipo)
            }
            val finalUrl = urlBuilder.build().toString()

            Log.d("QUESTIONS_SERVICE", "finalUrl=$finalUrl")

            val call = apiService.fetchQuestionsUrl(finalUrl, userAgent = USER_AGENT)
            // The hook is registered before enqueue, so a cancelled coroutine also aborts the HTTP
            // request.
            continuation.invokeOnCancellation { call.cancel() }

            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    // Success needs both a 2xx code and a non-null body. Any Gson exception is
                    // passed on to the caller rather than swallowed.
                    if (response.isSuccessful && response.body() != null) {
                        try {
                            val parsedResponse = gson.fromJson(response.body(), QuestionsResponse::class.java)
                            continuation.resume(parsedResponse)
                        } catch (error: Exception) {
                            continuation.resumeWithException(error)
                        }
                        return
                    }

                    // Reading the error body can throw, so the code falls back to null and the
                    // status code is still reported.
                    val errorBody = try {
                        response.errorBody()?.string()
                    } catch (_: Exception) {
                        null
                    }
                    Log.e("QUESTIONS_SERVICE", "Request failed. code=${response.code()}, body=$errorBody")
                    continuation.resumeWithException(
                        IllegalStateException(
                            "Questions request failed: code=${response.code()}, body=$errorBody"
                        )
                    )
                }

                // Transport failures reach the caller as the original Throwable.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    continuation.resumeWithException(t)
                }
            })
        }

    private companion object {
        /**
         * This fixed browser-style user agent is sent with every questions request.
         */
        const val USER_AGENT =
            "Mozilla/5.0 (Linux; Android 14; Mobile) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/124.0.0.0 Mobile Safari/537.36"
    }
}
