/*
 * A named avatar category with its avatars; every field nullable.
 */
package com.valnolio.inthegametv.data

data class AvatarCategoryResponse(
    val id: String?,
    val name: String?,
    val avatars: List<AvatarResponse>?
)
