package com.cyvirix.ui.search

import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.cyvirix.data.di.DependencyProvider
import com.cyvirix.ui.composeRoot
import com.cyvirix.ui.nodes
import com.cyvirix.ui.texts
import com.cyvirix.ui.ScreenActivity
import com.cyvirix.ui.awaitTexts
import com.cyvirix.viewModel.SearchLandingViewModel
import com.galneria.data.BackendRule
import com.galneria.data.search.SearchLandingRepository
import com.galneria.data.search.SearchViewModel
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val screen = ScreenActivity()

    @Test
    fun theLandingShowsItsModulesAndAQueryShowsTheNotesThatHoldIt() {
        backend.remoteConfig()
        val landing = SearchLandingViewModel(SearchLandingRepository(DependencyProvider.provideRemoteConfigFetch()))
        var searched: String? = null
        val activity = screen.activity
        activity.setContent {
            SearchScreenRoute(0.dp, onSearch = { searched = it }, onFeaturedClick = { _, _ -> }, viewModel = landing, onIsUserRequired = {})
        }
        val root = activity.window.decorView.composeRoot()
        awaitTexts(root, "Búsquedas populares")
        val field = root.nodes().first { SemanticsActions.SetText in it.config }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("futbol toluca"))
        awaitTexts(root, "futbol toluca")
        root.nodes().first { SemanticsActions.OnImeAction in it.config }.config[SemanticsActions.OnImeAction].action!!.invoke()
        assertEquals("futbol toluca", searched)

        activity.setContent { SearchResultScreenComposable(0.dp, initialQuery = searched!!, onBack = {}) }
        awaitTexts(root, "Contenido relacionado")
        val results = ViewModelProvider(activity)[SearchViewModel::class.java].lastSuccessData.value!!
        assertEquals(listOf("s1"), results.modules.flatMap { it.promos }.map { it.id })
    }
}
