/*
 * Reacts to the current questions UI state, using a pending promo and headline held in shared
 * mutable state. When questions are shown, it publishes the dialog URL and records a show metric
 * built from the promo, the headline and the state's form data. When questions are skipped or
 * fail, it clears the dialog URL, promo and headline, resets the view model, and then opens the
 * saved promo. Idle and Loading leave everything as it is.
 */
package com.cyvirix.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.galneria.auth.utils.ModalLoginState
import com.galneria.data.local.Promos
import com.cyvirix.deportes.analytics.MetricsUtils
import com.cyvirix.questions.core.QuestionsUiState
import com.cyvirix.video.VideoNavigationHandler
import com.cyvirix.viewModel.QuestionsViewModel

internal suspend fun handleQuestionsState(
    questionsViewModel: QuestionsViewModel,
    context: Context,
    modalLoginInState: ModalLoginState,
    videoHandler: VideoNavigationHandler,
    navController: NavHostController,
    questionsUiState: State<QuestionsUiState>,
    questionsDialogUrl: MutableState<String?>,
    pendingPromo: MutableState<Promos?>,
    pendingHeadline: MutableState<String?>,
) {
    // The state is read once, so each call handles a single snapshot.
    when (val state = questionsUiState.value) {
        is QuestionsUiState.ShowQuestions -> {
            // The pending promo and headline are kept here rather than cleared.
            questionsDialogUrl.value = state.resolvedUrl
            val promo = pendingPromo.value
            // Blank promo fields become null, section feeds both section and program, and title
            // feeds subsection and videoTitle; videoId prefers the promo's asset id, so a promo
            // asset id of "" with a state id of "abc" reports "abc", and restriction defaults to
            // the string "false".
            MetricsUtils.trackQuestionsShow(
                screenName = "Home",
                section = promo?.section?.takeIf { it.isNotBlank() },
                subsection = promo?.title?.takeIf { it.isNotBlank() },
                videoTitle = promo?.title?.takeIf { it.isNotBlank() },
                videoId =
                    promo
                        ?.mainMedia
                        ?.videoAssetId
                        ?.takeIf { it.isNotBlank() }
                        ?: state.videoAssetId?.takeIf { it.isNotBlank() },
                isRestricted = promo?.`private` ?: "false",
                formTitle = state.formTitle,
                formId = state.formId,
                questionCount = state.questionCount,
                program = promo?.section?.takeIf { it.isNotBlank() },
                playlistTitle = pendingHeadline.value?.takeIf { it.isNotEmpty() },
            )
        }

        QuestionsUiState.SkipQuestions -> {
            // Promo and headline are copied to locals before the shared state is cleared below, so
            // opening still receives them.
            val promo = pendingPromo.value
            val headline = pendingHeadline.value
            questionsDialogUrl.value = null
            pendingPromo.value = null
            pendingHeadline.value = null
            questionsViewModel.resetState()
            // Without a pending promo there is nothing to open, so the branch ends after clearing.
            if (promo != null) {
                validateContentToOpenPromo(
                    context = context,
                    modalSignInState = modalLoginInState,
                    videoHandler = videoHandler,
                    navController = navController,
                    promo = promo,
                    headline = headline,
                )
            }
        }

        is QuestionsUiState.Error -> {
            // Same steps as SkipQuestions, so a failed questions load still opens the saved promo.
            val promo = pendingPromo.value
            val headline = pendingHeadline.value
            questionsDialogUrl.value = null
            pendingPromo.value = null
            pendingHeadline.value = null
            questionsViewModel.resetState()
            if (promo != null) {
                validateContentToOpenPromo(
                    context = context,
                    modalSignInState = modalLoginInState,
                    videoHandler = videoHandler,
                    navController = navController,
                    promo = promo,
                    headline = headline,
                )
            }
        }

        // The pending promo and headline stay in place until a later state arrives.
        QuestionsUiState.Idle,
        QuestionsUiState.Loading,
        -> {
        }
    }
}
