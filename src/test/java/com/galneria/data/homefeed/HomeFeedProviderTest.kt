/*
 * Loads the homepage through homeFeedProvider and checks the parsed modules and promos and the
 * screen URLs derived from them. It then stops the server to show that the Room copy is served
 * from cache while a refresh fails. A second test passes the same modules through NewModuleAdapter
 * into the renderer's enums.
 */
package com.galneria.data.homefeed

import com.galneria.content.contracts.NewModuleAdapter
import com.galneria.content.data.ContentNavigationEnum
import com.galneria.content.data.PromoContentType
import com.galneria.data.BackendRule
import com.galneria.data.homefeed.model.CacheStrategy
import com.galneria.data.homefeed.model.ContentType
import com.galneria.data.homefeed.model.HomeFeedModel
import com.galneria.data.homefeed.model.NetworkResult
import com.galneria.data.homefeed.model.ViewType
import com.galneria.data.homefeed.provider.homeFeedProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeFeedProviderTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun refreshStoresTheHomepageInRoomAndFreshCacheIsServedWithoutNetwork() = runBlocking {
        // The provider is built on the Robolectric application context.
        val provider = homeFeedProvider(RuntimeEnvironment.getApplication())
        val home = (provider.refreshHomepageUseCase() as NetworkResult.Success).data
        // The homepage is expected to hold three modules in this order; index 1, the poster
        // carousel, is the one read below.
        assertEquals(listOf(ViewType.TABS, ViewType.POSTER_CAROUSEL, ViewType.BARRA_CALIENTE), home.modules.map { it.viewType })
        val poster = home.modules[1].promos
        assertEquals(listOf(ContentType.VIDEO, ContentType.EN_VIVO), poster.map { it.contentType })
        // isRestricted is kept as the string "1" rather than parsed into a Boolean.
        assertEquals("1", poster[0].isRestricted)
        assertEquals("${backend.server.base}/img/p1.png", poster[0].previewDetails?.imageBackground)
        // Only the futbol screen URL is expected to be derived from the modules.
        assertEquals(listOf("${backend.server.base}/sportsfeed/app/screen/futbol"), provider.getScreenUrlsUseCase(home))

        backend.server.stop()
        // With no server, the first non-Loading emission from CACHE_THEN_NETWORK must be a Success
        // read from Room that equals the refreshed homepage.
        val cached = provider.repository.getHomepage(CacheStrategy.CACHE_THEN_NETWORK)
            .first { it !is NetworkResult.Loading } as NetworkResult.Success<HomeFeedModel>
        assertEquals(home, cached.data)
        // A refresh with the server down is expected to return an Error with code -3 and a
        // non-null exception.
        val failed = provider.refreshHomepageUseCase() as NetworkResult.Error
        assertEquals(-3, failed.code)
        assertTrue(failed.exception != null)
    }

    @Test
    fun homeFeedModulesAndPromosReachTheRendererAsKnownTypes() = runBlocking {
        val home = (homeFeedProvider(RuntimeEnvironment.getApplication()).refreshHomepageUseCase() as NetworkResult.Success).data
        val modules = home.modules.map(::NewModuleAdapter)
        assertEquals(
            listOf(ContentNavigationEnum.TABS, ContentNavigationEnum.POSTER_CAROUSEL, ContentNavigationEnum.CALIENTE_BAR),
            modules.map { ContentNavigationEnum.fromId(it.viewType) },
        )
        assertEquals(listOf(PromoContentType.VIDEO, PromoContentType.LIVE), modules[1].promos.map { PromoContentType.fromString(it.contentType) })
    }
}
