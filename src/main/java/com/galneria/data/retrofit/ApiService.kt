package com.galneria.data.retrofit

import com.galneria.data.converters.converters.MyBody
import com.google.gson.JsonObject
import kotlinx.coroutines.Deferred
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {

    // TODO we can access any link and obtain info
    @GET
    fun fetchQuestionsUrl(
        @Url url: String,
        @Header("User-Agent") userAgent: String,
        @Header("Accept") accept: String = "application/json",
        @Header("Accept-Language") acceptLanguage: String = "es-MX,es;q=0.9,en;q=0.8"
    ): Call<JsonObject>

    /**
     * The whole address comes from url, overriding the base URL; the reply must be a JSON object
     * to convert.
     */
    @GET()
    fun fetchUrlRemoteDataSource(
        @Url url: String
    ): Call<JsonObject>

    /**
     * Fields are sent form-encoded; the whole address of the token exchange comes from url,
     * overriding the Retrofit base URL.
     */
    @FormUrlEncoded
    @POST
    fun getAccessToken(
        @Url url: String,
        @Field("code")code:String,
        @Field("client_id")clientId:String,
        @Field("client_secret")clientSecret:String,
        @Field("redirect_uri")redirectUri:String,
        @Field("grant_type")grantType:String
    ): Deferred<String>

    /**
     * The address comes entirely from url; the key travels in the x-api-key header.
     */
    @POST
    fun sendLoginPostAsync(
        @Url url: String,
        @Header("x-api-key") auth: String,
        @Body user: MyBody
    ): Deferred<String>
}
