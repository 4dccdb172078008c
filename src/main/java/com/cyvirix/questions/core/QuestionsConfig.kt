/*
 * Settings for one questions lookup: endpoint, user, origin, platform, optional tipo.
 */
package com.cyvirix.questions.core

data class QuestionsConfig(
    val endpointUrl: String,
    val userIm: String,
    val origin: String,
    val platform: String,
    val tipo: String? = null
)
