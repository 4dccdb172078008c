package com.cyvirix.ui

import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.unit.dp
import com.galneria.auth.data.UserDataEnum
import com.galneria.auth.di.AuthViewModelProvider
import com.galneria.auth.utils.LocalModalLoginState
import com.galneria.auth.utils.ModalLoginState
import com.galneria.data.BackendRule
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FavoritesScreenComposableTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val screen = ScreenActivity()

    @Test
    fun aSignedInUserSeesAChipPerFavoriteAndTheSearchForIt() {
        backend.remoteConfig()
        val context = RuntimeEnvironment.getApplication()
        AuthViewModelProvider.authViewModelInstance.run {
            saveUser(context, UserDataEnum.KEY_IM, "u-7")
            saveUser(context, UserDataEnum.TOKEN_LOGIN, "tk-u-7")
        }
        backend.put("/api/v1/favorites/u-7/ch-dep", """{"items":[{"name":"Toluca","tag_id":"toluca"}]}""")
        // The channel the favorites belong to, which the app looks up at start (see
        // CustomizeContentViewModelTest). Set here, as the shared view model's LiveData drops its
        // posts for good once an earlier test ends with one of them waiting on the main looper.
        AuthViewModelProvider.customizeContentInstance.sportsChannelId.value = "ch-dep"

        val activity = screen.activity
        activity.setContent {
            CompositionLocalProvider(LocalModalLoginState provides ModalLoginState()) {
                FavoritesScreenComposable("Favoritos", 0.dp, onUserIsLoggedIn = {})
            }
        }
        val root = activity.window.decorView.composeRoot()
        awaitTexts(root, "Toluca", "Toluca campeón del futbol mexicano")
        assertFalse("Serie del Caribe de beisbol" in root.texts())
    }
}
