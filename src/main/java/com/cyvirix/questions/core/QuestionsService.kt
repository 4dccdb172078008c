/*
 * Network call contract taking an endpoint, a user and an optional tipo.
 */
package com.cyvirix.questions.core

interface QuestionsService {
    suspend fun fetchQuestions(
        endpointUrl: String,
        userIm: String,
        tipo: String? = null
    ): QuestionsResponse
}
