/*
 * Origin, platform and user handed to QuestionsUrlResolver alongside the link.
 */
package com.cyvirix.questions.core

data class QuestionsUrlContext(
    val origin: String,
    val platform: String,
    val im: String
)
