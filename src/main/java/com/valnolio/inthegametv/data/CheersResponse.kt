/*
 * Avatar categories for cheers; the list may be null.
 */
package com.valnolio.inthegametv.data

data class CheersResponse(
    val categories: List<AvatarCategoryResponse>?
)
