/*
 * Declares the Retrofit calls the SDK makes: a DAI stream config decoded by Gson, raw response
 * bodies, and posts of a body the caller builds.
 */
package am.mediastre.mediastreamplatformsdkandroid.api

import am.mediastre.mediastreamplatformsdkandroid.model.config.DaiConfigModel
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/** The player's requests; each takes the full URL it goes to, [baseUrl] only roots the client. */
interface ApiService {
    @GET
    suspend fun getDaiConfig(@Url url: String): Response<DaiConfigModel>

    @GET
    suspend fun getMetaData(@Url url: String): Response<ResponseBody>

    /**
     * As a suspend call returning Response, it does not throw on HTTP error codes; callers must
     * check isSuccessful.
     */
    @POST
    suspend fun setEvent(@Url url: String, @Body body: RequestBody): Response<ResponseBody>

    companion object {
        // Builds a new client on each call. Retrofit rejects a baseUrl that does not end in "/",
        // even though absolute @Url values replace it.
        operator fun invoke(baseUrl: String): ApiService = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
