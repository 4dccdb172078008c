/*
 * Groups the base URLs, API keys and name for one environment.
 */
package com.galneria.data.data

data class EnvironmentData(
    val url: String,
    val name: String,
    val key: String,
    val questionsUrl: String,
    val questionsApi: String,
    val favoriteBaseUrl: String,
    val favoriteApiKey: String
)
