/*
 * Holds two API keys, three strings and an untyped map as one immutable data-class value.
 */
package com.galneria.data.data

import java.util.HashMap

data class AwsData(
    val apiKey: String,
    val userSports: String,
    val segmentedNews: String,
    val customizableSports: HashMap<*,*>,
    val customizableSportsV2: String,
    val customizableSportsApiKey: String
)
