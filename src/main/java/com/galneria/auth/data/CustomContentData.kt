/*
 * Groups a nullable screen string with a nullable list of content entries.
 */
package com.galneria.auth.data

data class CustomContentData(
    val screen: String?,
    val data: List<CustomContentDetails>?)
