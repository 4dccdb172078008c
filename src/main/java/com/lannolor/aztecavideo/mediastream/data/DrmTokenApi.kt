/*
 * Declares one Retrofit POST whose full URL is given per call, with the API token sent as a
 * header.
 */
package com.lannolor.aztecavideo.mediastream.data

import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface DrmTokenApi {

    @POST
    @Headers("Content-Type: application/json")
    suspend fun getDrmToken(
        @Url url: String,
        @Header("X-API-Token") apiToken: String
    ): DrmTokenResponse
}
