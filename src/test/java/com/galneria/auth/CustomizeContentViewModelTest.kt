/*
 * Checks that a team chosen in CustomizeContentViewModel is posted to the favorites endpoint for
 * the stored user and channel, and that a new view model then reads it back from the local copy.
 * The user id is saved first through the shared auth view model, because the request path is built
 * from it. Category loading must finish before the post, since the channel id and the team both
 * come from it.
 */
package com.galneria.auth

import com.galneria.auth.data.UserDataEnum
import com.galneria.auth.di.AuthRepository
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.auth.viewModel.CustomizeContentViewModel
import com.galneria.data.BackendRule
import com.galneria.data.data.PostBodyListElement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CustomizeContentViewModelTest {
    @get:Rule val backend = BackendRule()

    @Test
    fun chosenTeamIsSavedAndReadBack() {
        backend.remoteConfig()
        val context = RuntimeEnvironment.getApplication()
        AuthViewModelProvider.authViewModelInstance.saveUser(context, UserDataEnum.KEY_IM, "u-7")
        val favorites = CustomizeContentViewModel(AuthRepository())

        var loaded = false
        favorites.getCategoryKeyForV2 { loaded = true }
        // takeIf turns false into null, so the wait lasts until the callback has run.
        backend.await { loaded.takeIf { it } }
        assertEquals("ch-dep", favorites.sportsChannelId.value)
        val team = favorites.sportsCategoriesV2.value.single().subcategories!!.single().topics!!.single()

        favorites.postCustomizedPreferencesForUserV2(context, listOf(PostBodyListElement(team.id!!, team.name!!)))
        val saved = backend.await { favorites.preferenceTopics.value }
        assertEquals(listOf(team.id), saved.items.map { it.tag_id })
        // The path joins the saved user id u-7 with the channel id ch-dep loaded above; single()
        // also checks that this post is the only request the server received.
        assertEquals("/api/v1/favorites/u-7/ch-dep", backend.server.received.single().path)
        assertEquals(true, backend.await { favorites.selectedSubCategoryV2.value }.topics!!.single().subscribed)

        // A new screen reads the user's favorites back from the local copy
        val again = CustomizeContentViewModel(AuthRepository())
        var read = false
        again.getFavoriteContentFromUserV2(context) { read = true }
        // read is checked right after the call, with no wait, so reading from the local copy is
        // expected to finish synchronously.
        assertEquals(true, read)
        assertEquals(saved, again.preferenceTopics.value)
    }
}
