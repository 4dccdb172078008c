/*
 * Describes the Retrofit endpoints for channels, per-channel catalogs and per-user favorites. Each
 * method returns an unstarted Call that HttpProvider enqueues; every request declares a JSON
 * content type, and the favorites calls also carry an x-api-key header.
 */
package com.galneria.data.retrofit

import com.galneria.data.data.CustomizableContentData
import com.galneria.data.data.CustomizableContentGetResponse
import com.galneria.data.data.CustomizableContentPostBody
import com.galneria.data.data.CustomizableContentPostResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path

interface CustomizeDataApiServicev2 {

    @GET("api/v1/channels")
    @Headers("Content-Type: application/json")
    fun getChannels(): Call<List<CustomizableContentData>>

    @GET("api/v1/catalog/{channelKey}/catalog")
    @Headers("Content-Type: application/json")
    fun getPreferences(
        @Path("channelKey") channelKey: String
    ): Call<CustomizableContentData>

    @GET("api/v1/favorites/{im}/{channelKey}")
    @Headers("Content-Type: application/json")
    fun getUserPreferences(
        @Path("im") im: String,
        @Path("channelKey") channelKey: String,
        @Header("x-api-key") apiKey: String
    ): Call<CustomizableContentGetResponse>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path of
     * the base URL that the relative paths above keep; the call uses PUT despite its name.
     */
    @Headers("Content-Type: application/json")
    @PUT("/api/v1/favorites/{im}/{channelId}")
    fun postPreferences(
        @Path("im") im: String,
        @Path("channelId") channelId: String,
        @Header("x-api-key") apiKey: String,
        @Body body: CustomizableContentPostBody
    ): Call<CustomizableContentPostResponse>
}
