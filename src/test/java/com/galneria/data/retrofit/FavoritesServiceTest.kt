/*
 * Runs the favorites flow over Retrofit against the backend. It loads the channels, takes the
 * Deportes catalog, saves one topic for user u-1 and reads the favorites back. Each HttpProvider
 * call reports through callbacks. The test parks each callback's result in a local variable and
 * waits for it with backend.await, so every step uses the ids found by the step before.
 */
package com.galneria.data.retrofit

import com.galneria.data.BackendRule
import com.galneria.data.data.CustomizableContentData
import com.galneria.data.data.CustomizableContentGetResponse
import com.galneria.data.data.CustomizableContentPostBody
import com.galneria.data.data.CustomizableContentPostResponse
import com.galneria.data.data.PostBodyListElement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class FavoritesServiceTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun deportesChannelCatalogAndFavoritesPutThenGet() {
        // The base URL and API key come from the awsData published by remote config.
        val aws = backend.remoteConfig().awsData
        val api = Retrofit.Builder().baseUrl(aws.customizableSportsV2)
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(CustomizeDataApiServicev2::class.java)

        var channels: List<CustomizableContentData>? = null
        HttpProvider.fetchChannelForPreferencesV2(api, onComplete = { channels = it }, onError = { error("channels") })
        // await returns once the callback has set the list; the Deportes channel's id scopes the
        // catalog, save and read calls.
        val channelId = backend.await { channels }.first { it.name == "Deportes" }.id!!

        var catalog: CustomizableContentData? = null
        HttpProvider.fetchCatalogForChannel(channelId, api, onComplete = { catalog = it }, onError = { error("catalog") })
        // The catalog is expected to nest exactly one category, one subcategory and one topic.
        val topic = backend.await { catalog }.categories!!.single().subcategories!!.single().topics!!.single()

        var saved: CustomizableContentPostResponse? = null
        val body = CustomizableContentPostBody("u-1", listOf(PostBodyListElement(topic.id!!, topic.name!!)))
        // The body and the call both carry the user id u-1, and the save is made for the Deportes
        // channel with the remote-config API key.
        HttpProvider.postCustomizedPreferencesV2(api, body, "u-1", channelId, aws.customizableSportsApiKey,
            onSuccess = { saved = it }, onError = { error("put") })
        assertEquals(1, backend.await { saved }.itemCount)

        var favorites: CustomizableContentGetResponse? = null
        HttpProvider.fetchCustomizedPreferencesFromUser(api, "u-1", channelId, aws.customizableSportsApiKey,
            onComplete = { favorites = it }, onError = { error("get") })
        assertEquals(listOf("toluca" to "Toluca"), backend.await { favorites }.items.map { it.tag_id to it.name })
        // The server's received list is expected to hold exactly one request, and its x-api-key
        // header must be fav-key.
        assertEquals("fav-key", backend.server.received.single().headers["x-api-key"])
    }
}
