/*
 * Runs the questions flow end to end. The view model fetches a pending form from the questions
 * endpoint named in Remote Config. The dialog composable loads the form's resolved URL in a
 * WebView. Finished page loads then decide when the form counts as completed.
 */
package com.cyvirix.questions.ui

import android.webkit.WebView
import androidx.activity.compose.setContent
import com.cyvirix.questions.core.QuestionsConfig
import com.cyvirix.questions.core.QuestionsUiState
import com.cyvirix.ui.ScreenActivity
import com.cyvirix.ui.awaitUi
import com.cyvirix.ui.findViews
import com.cyvirix.viewModel.QuestionsViewModel
import com.galneria.data.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class QuestionsDialogComposableTest {
    /**
     * Rule order 0 makes the backend rule wrap the activity rule, so it is set up first and torn
     * down last.
     */
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val screen = ScreenActivity()

    @Test
    fun aPendingFormShowsInTheDialogAndItsSentPageCompletesIt() {
        val config = QuestionsConfig(backend.remoteConfig().questionsEndpoint, "u-1", origin = "home", platform = "android")
        val questions = QuestionsViewModel().apply { fetchQuestions(config) }
        // The as? cast gives null for any state other than ShowQuestions, so awaitUi keeps polling
        // until the form arrives.
        val form = awaitUi { questions.uiState.value as? QuestionsUiState.ShowQuestions }

        val events = mutableListOf<String>()
        val activity = screen.activity
        activity.setContent { QuestionsDialogComposable(form.resolvedUrl, onDismiss = { events += "dismiss" }, onQuestionsCompleted = { events += "completed" }) }
        // The WebView lives in the dialog's own window, not the activity's, so the search starts
        // from the latest dialog's decor view.
        val page = awaitUi { ShadowDialog.getLatestDialog()?.window?.decorView?.findViews<WebView>()?.singleOrNull() }
        assertEquals("${backend.server.base}/forms/7?origin=home&platform=android&im=u-1", shadowOf(page).lastLoadedUrl)

        val client = shadowOf(page).webViewClient
        // Of these three pages only the lowercase enviado one counts, so events ends with exactly
        // one completed and no dismiss.
        client.onPageFinished(page, "${backend.server.base}/forms/7/pregunta-2")
        client.onPageFinished(page, "${backend.server.base}/forms/7/ENVIADO")
        client.onPageFinished(page, "${backend.server.base}/forms/7/enviado")
        assertEquals(listOf("completed"), events)
    }
}
