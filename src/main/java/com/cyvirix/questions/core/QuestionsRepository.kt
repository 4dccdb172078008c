/*
 * Passes the endpoint, user and tipo to the service, without origin or platform, and returns its
 * reply unchanged.
 */
package com.cyvirix.questions.core

class QuestionsRepository(
    private val service: QuestionsService
) {
    suspend fun fetchQuestions(config: QuestionsConfig): QuestionsResponse =
        service.fetchQuestions(
            endpointUrl = config.endpointUrl,
            userIm = config.userIm,
            tipo = config.tipo
        )
}
