/*
 * Turns one fetched reply into a UI state. It fetches through the repository, then skips when no
 * forms remain or the link is blank or a placeholder. Otherwise it passes the link, with origin,
 * platform and user, to QuestionsUrlResolver. Any non-cancellation exception becomes an Error
 * state.
 */
package com.cyvirix.questions.core

import kotlin.coroutines.cancellation.CancellationException

class QuestionsManagerImpl(
    private val repository: QuestionsRepository
) : QuestionsManager {

    override suspend fun resolveQuestions(config: QuestionsConfig): QuestionsUiState {
        return try {
            val response = repository.fetchQuestions(config)
            // A missing count is treated as zero, so a null count also skips.
            val leftForms = response.leftFormsToAnswer ?: 0
            val url = response.url?.trim().orEmpty()

            if (leftForms <= 0) {
                return QuestionsUiState.SkipQuestions
            }

            // The link is trimmed before this check and compared ignoring case, so " EMPTY " also
            // skips.
            if (url.isBlank() || url.equals("empty", ignoreCase = true) || url.equals("No URL Available", ignoreCase = true)) {
                return QuestionsUiState.SkipQuestions
            }

            val resolved = QuestionsUrlResolver.resolve(
                url,
                QuestionsUrlContext(
                    origin = config.origin,
                    platform = config.platform,
                    im = config.userIm
                )
            )

            // questionCount is the raw remaining count, above zero here; videoAssetId is never
            // set.
            QuestionsUiState.ShowQuestions(
                resolvedUrl = resolved,
                formTitle = response.formTitle,
                formId = response.formId?.toString(),
                questionCount = response.leftFormsToAnswer,
                videoAssetId = null
            )
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation is not reported as an Error.
            throw e
        } catch (e: Exception) {
            // Falls back to a fixed text when the exception has no message.
            QuestionsUiState.Error(e.message ?: "Error al cargar preguntas.")
        }
    }
}
