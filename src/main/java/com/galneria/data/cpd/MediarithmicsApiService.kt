/*
 * Declares one suspend POST of a MediarithmicsUserActivity to a full URL given by the caller, with
 * the content type, key id, timestamp and MAC sent as headers; the raw Response comes back unread.
 */
package com.galneria.data.cpd

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface MediarithmicsApiService {
    @POST
    suspend fun postUserActivity(
        @Header("Content-Type") contentType: String,
        @Header("X-Mics-Key-Id") keyId: String,
        @Header("X-Mics-Ts") timestamp: Long,
        @Header("X-Mics-Mac") mac: String,
        @Url url: String, // 🔹 La URL completa de tu endpoint
        @Body body: MediarithmicsUserActivity
    ): Response<ResponseBody>
}
