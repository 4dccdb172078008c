/*
 * Holds a non-null name and image string for one entry.
 */
package com.galneria.auth.data

data class TeamsPerCountry(
    val name: String,
    val image: String
)
