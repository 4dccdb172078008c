/*
 * Contract that turns a QuestionsConfig into the state the questions screen shows.
 */
package com.cyvirix.questions.core

interface QuestionsManager {
    suspend fun resolveQuestions(config: QuestionsConfig): QuestionsUiState
}
