/*
 * Serializable navigation route whose only argument is the search query.
 */
package com.cyvirix.navigation

import kotlinx.serialization.Serializable

@Serializable
data class SearchResultsRoute(val query: String)
