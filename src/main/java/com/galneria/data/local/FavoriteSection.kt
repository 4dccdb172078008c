/*
 * Groups favorite news entries under a section icon and name, all of them required.
 */
package com.galneria.data.local

data class FavoriteSection(
    val icon : String,
    val name : String,
    val news : List<FavoriteNews>,
)
