/*
 * Checks the remote config that DependencyProvider publishes, using URLs that BackendRule's server
 * answers with. Each expected URL is built on the server's base. The second test stores an
 * environment under DEV_KEY before initializing, and the same fields then switch to the dev paths
 * and keys.
 */
package com.cyvirix.data.di

import com.galneria.data.BackendRule
import com.galneria.utils.sharedPrefs.SharedPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DependencyProviderTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun initializePublishesRemoteConfigWithTheHomeNavigationBarScreens() {
        // BackendRule returns the remote config that has been published from the default
        // environment.
        val data = backend.remoteConfig()
        val base = backend.server.base

        assertEquals("$base/app/index/homepage-rawjson", data.homeURL)
        assertEquals("$base/app/screen/busqueda", data.searchLandingURL)
        assertEquals("$base/app/screen/en-vivo", data.liveURL)
        assertEquals("$base/resultados/selector", data.resultsSelectorURL)
        assertEquals("$base/busqueda", data.searchURL)
        assertEquals("$base/", data.awsData.customizableSportsV2)
        assertEquals("$base/mediastream/cert", data.mediastreamConfig.certificateUrl)
        assertEquals("$base/login/private-cfg", data.privateLoginConfig?.privateCfg)
        assertEquals("$base/questions/{IM}", data.questionsEndpoint)
    }

    @Test
    fun devEnvironmentStoredUnderDevKeySwitchesTheUrls() {
        val app = RuntimeEnvironment.getApplication()
        // The preference has to be stored before initialize, which is where it is read.
        SharedPrefUtils.saveSharedPreference(app, "DEV_KEY", "qa")
        DependencyProvider.initialize(app)
        // await waits until remoteConfigData holds a value and returns that value.
        val data = backend.await { DependencyProvider.provideRemoteConfigFetch().remoteConfigData.value }
        val base = backend.server.base

        assertEquals("$base/dev/app/index/homepage-rawjson", data.homeURL)
        assertEquals("$base/dev/app/screen/busqueda", data.searchLandingURL)
        // In the dev environment the favorites URL and its API key both change.
        assertEquals("$base/dev/favorites/", data.awsData.customizableSportsV2)
        assertEquals("qa-fav-key", data.awsData.customizableSportsApiKey)
        assertEquals("$base/dev/questions/{IM}", data.questionsEndpoint)
    }
}
