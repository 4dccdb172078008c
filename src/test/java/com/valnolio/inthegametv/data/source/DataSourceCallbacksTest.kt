/*
 * Tests each Retrofit callback class by running a real call against LocalServer. The test turns
 * whatever that callback resumes its continuation with into a return value or a thrown exception.
 * A callback that never resumes its continuation would hang await forever.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.LocalServer
import com.valnolio.inthegametv.LocalServer.Reply
import com.valnolio.inthegametv.data.AvatarResponse
import com.valnolio.inthegametv.data.CheersResponse
import com.valnolio.inthegametv.data.UserDetailsRemote
import com.valnolio.inthegametv.data.model.GeoResponse
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

class DataSourceCallbacksTest {

    private interface Api {
        @POST("register") fun register(): Call<UserDetailsRemote?>
        @PUT("update") fun update(): Call<Unit?>
        @GET("user") fun user(): Call<UserDetailsRemote?>
        @GET("avatars") fun avatars(): Call<List<AvatarResponse>?>
        @GET("cheers") fun cheers(): Call<CheersResponse?>
        @GET("geo") fun geo(): Call<GeoResponse?>
    }

    private fun api(server: LocalServer): Api = Retrofit.Builder().baseUrl(server.url)
        .addConverterFactory(GsonConverterFactory.create()).build().create(Api::class.java)

    /**
     * The lambda builds the callback under test around the continuation. A resume becomes the
     * return value, and a resumeWithException is rethrown out of runBlocking.
     */
    private fun <T, R> Call<T>.await(callback: (Continuation<R>) -> Callback<T>): R =
        runBlocking { suspendCoroutine { enqueue(callback(it)) } }

    /**
     * AssertionError is an Error, not an Exception, so it escapes the catch and fails the test
     * when the block returns normally.
     */
    private fun failure(block: () -> Any?): Throwable =
        try { block(); throw AssertionError("no failure") } catch (e: Exception) { e }

    @Test
    fun responsesBecomeTheirCallersResults() {
        val user = """{"id":"u1","name":"Ana","avatar":"a3"}"""
        LocalServer(mapOf(
            "/register" to Reply(200, user),
            "/update" to Reply(200, ""),
            "/user" to Reply(200, user),
            "/avatars" to Reply(200, """[{"id":"a1","url":"http://img/a1.png"}]"""),
            "/cheers" to Reply(200, """{"categories":[{"id":"c1","name":"Gol","avatars":[]}]}"""),
            "/geo" to Reply(200, """{"country":"MX"}""")
        )).use { server ->
            val api = api(server)
            assertEquals("Ana", api.register().await { RegisterCallback(it) }?.name)
            // An empty 200 body is expected to come back as Unit, not as a failure.
            assertEquals(Unit, api.update().await { UpdateCallback(it) })
            assertEquals("a3", api.user().await { GetUserCallback(it) }?.avatar)
            assertEquals(listOf(AvatarResponse("a1", "http://img/a1.png")), api.avatars().await { GetAvatarsCallback(it) })
            assertEquals("Gol", api.cheers().await { GetAvatarCheersCallback(it) }?.single()?.name)
            assertEquals("MX", api.geo().await { GetGeoCallback(it) }?.country)
        }
    }

    @Test
    fun errorStatusEmptyBodyAndTransportFailureReachTheCaller() {
        LocalServer(mapOf("/geo" to Reply(403, "{}"), "/user" to Reply(204))).use { server ->
            val api = api(server)
            // A non-2xx status is expected to fail with the status code as its message. Here that
            // is "403", even though the body is valid JSON.
            assertEquals("403", failure { api.geo().await { GetGeoCallback(it) } }.message)
            // Retrofit gives a 204 reply a null body, and GetUserCallback is expected to turn that
            // into a NullPointerException.
            assertTrue(failure { api.user().await { GetUserCallback(it) } } is NullPointerException)
        }
        // The server is stopped before the call, so the connection fails and the callback is
        // expected to pass on the IOException.
        val closed = LocalServer(emptyMap()).also { it.close() }
        assertTrue(failure { api(closed).avatars().await { GetAvatarsCallback(it) } } is IOException)
    }
}
