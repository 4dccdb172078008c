/*
 * Resolves the questions form for a given user through the QuestionsManager from
 * DependencyProvider. The endpoint comes from remote config. Three user ids select the three
 * outcomes: a pending form, no form left, and an unknown user.
 */
package com.galneria.data.questions

import com.cyvirix.data.di.DependencyProvider
import com.cyvirix.questions.core.QuestionsConfig
import com.cyvirix.questions.core.QuestionsUiState
import com.galneria.data.BackendRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuestionsTest {
    @get:Rule val backend = BackendRule()

    /**
     * remoteConfig starts the data layer before provideQuestionsManager is called. The suspending
     * resolveQuestions call then runs in runSuspending while the main looper keeps delivering
     * network callbacks.
     */
    private fun resolve(im: String): QuestionsUiState {
        val endpoint = backend.remoteConfig().questionsEndpoint
        return backend.runSuspending {
            DependencyProvider.provideQuestionsManager()
                .resolveQuestions(QuestionsConfig(endpoint, im, origin = "home", platform = "android", tipo = "encuesta"))
        }
    }

    @Test
    fun pendingFormIsShownWithItsPlaceholdersResolved() {
        val state = resolve("u-1") as QuestionsUiState.ShowQuestions
        // The form URL has its origin, platform and im placeholders filled from the
        // QuestionsConfig passed in.
        assertEquals("${backend.server.base}/forms/7?origin=home&platform=android&im=u-1", state.resolvedUrl)
        assertEquals(2, state.questionCount)
    }

    @Test
    fun noFormLeftSkipsAndAnUnknownUserIsAnError() {
        assertEquals(QuestionsUiState.SkipQuestions, resolve("u-2"))
        // u-2 has no form left and is skipped, while u-3 is unknown to the backend and yields an
        // Error.
        assertTrue(resolve("u-3") is QuestionsUiState.Error)
    }
}
