/*
 * Wraps the list of favorite sections, which is required.
 */
package com.galneria.data.local

data class FavoriteData(
    val data: List<FavoriteSection>

)
