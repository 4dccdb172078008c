@file:JvmName("RemoteConfigFetchKt")

package com.galneria.data.remoteConfig

import com.galneria.data.data.EnvironmentData

import org.json.JSONArray

/**
 * Retrieves environment configuration data based on the list of development environments
 * and the development environment key.
 * This method reads environment configurations from a JSON array provided in devEnvironments,
 * then finds and returns the environment data that matches the devEnvToLoad key.
 *
 * @param devEnvironments JSON array string containing environment configurations
 * @param devEnvToLoad The development environment key to match against available configurations
 * @return EnvironmentData object for the matching environment, or null if no match is found
 * @throws JSONException if the devEnvironments string is not a valid JSON array
 */
fun findEnvironmentFromSharedPref(devEnvironments: String, devEnvToLoad: String): EnvironmentData? {
    // An empty or malformed string throws JSONException instead of returning null.
    val jsonArray = JSONArray(devEnvironments)

    for (i in 0 until jsonArray.length()) {
        // Entries that are not objects give null and never match, because devEnvToLoad is a
        // non-null string.
        val env = jsonArray.optJSONObject(i)
        // With duplicate keys, the first matching entry wins. Missing fields come back from
        // optString as empty strings.
        if (env?.optString("key") == devEnvToLoad) {
            return EnvironmentData(
                url = env?.optString("url").orEmpty(),
                name = env?.optString("name").orEmpty(),
                key = env?.optString("key").orEmpty(),
                questionsUrl = env?.optString("questionsUrl").orEmpty(),
                questionsApi = env?.optString("questionsApi").orEmpty(),
                favoriteBaseUrl = env?.optString("favoriteBaseUrl").orEmpty(),
                favoriteApiKey = env?.optString("favoriteApiKey").orEmpty(),

                )
        }
    }
    // Reached when nothing matches, including an empty array.
    return null
}
