/*
 * An avatar's id and image URL; either may be null.
 */
package com.valnolio.inthegametv.data

data class AvatarResponse(
    val id: String?,
    val url: String?
)
