package com.cyvirix.questions.core

object QuestionsUrlResolver {

    /**
     * Replaces placeholders in [rawUrl] with values from [context].
     * Supports: {ORIGIN}, {PLATFORM}, {IM}, {[IM]}
     */
    fun resolve(rawUrl: String, context: QuestionsUrlContext): String {
        // Replacements are literal and hit every occurrence; any placeholder not listed stays in
        // the URL unchanged.
        return rawUrl
            .replace("{ORIGIN}", context.origin)
            .replace("{PLATFORM}", context.platform)
            .replace("{IM}", context.im)
            .replace("{[IM]}", context.im)
    }
}
