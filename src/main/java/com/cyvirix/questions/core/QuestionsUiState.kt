/*
 * States a questions screen can be in; QuestionsManagerImpl returns only SkipQuestions,
 * ShowQuestions or Error.
 */
package com.cyvirix.questions.core

sealed interface QuestionsUiState {
    data object Idle : QuestionsUiState
    data object Loading : QuestionsUiState
    data object SkipQuestions : QuestionsUiState
    /**
     * Carries the resolved link plus optional form details.
     */
    data class ShowQuestions(
        val resolvedUrl: String,
        val formTitle: String? = null,
        val formId: String? = null,
        val questionCount: Int? = null,
        val videoAssetId: String? = null
    ) : QuestionsUiState
    /**
     * The manager always fills message, using a fixed fallback text.
     */
    data class Error(val message: String? = null) : QuestionsUiState
}
